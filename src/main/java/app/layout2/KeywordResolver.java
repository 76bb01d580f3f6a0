package app.layout2;

/** Resolves a keyword to a FontFaceParser. */
interface KeywordResolver
{
	/**
	 * Maps one control word to the parser that handles it.
	 */
	FontFaceParser resolve(String keyword);
}
