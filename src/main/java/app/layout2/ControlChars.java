package app.layout2;

/**
Control characters and delimiters used in text.
*/
public class ControlChars
{
	static String charSoh = Character.toString((char) 0x01);
	static String charStx = Character.toString((char) 0x02);
	static String charEnq = Character.toString((char) 0x05);
	public static String charBel;
	public static String charTab;
	public static String charLf;
	
	public static String charVt;
	public static String charFf;
	public static String charFfAlt;
	public static String charCr;
	public static String charCrAlt;
	public static String charSo;
	public static String charCrLf;
	
	/**
	 * Static initializers run in textual order. charCr and charLf must be assigned before charCrLf
	 * is built, or it would contain "nullnull".
	 */
	static
	{
		charBel = Character.toString((char) 0x07);
		charTab = Character.toString((char) 0x09);
		charLf = Character.toString((char) 0x0A);
		Character.toString((char) 0x0A);
		charVt = Character.toString((char) 0x0B);
		charFf = Character.toString((char) 0x0C);
		charFfAlt = Character.toString((char) 0x0C);
		charCr = Character.toString((char) 0x0D);
		charCrAlt = Character.toString((char) 0x0D);
		charSo = Character.toString((char) 0x0E);
		charCrLf = charCr + charLf;
		Character.toString('<');
		Character.toString('>');
	}
	
	static String charDc3 = Character.toString((char) 0x13);
	static String charDc4 = Character.toString((char) 0x14);
	static String charNak = Character.toString((char) 0x15);
	static String charSpace = Character.toString(' ');

	static String charRs = Character.toString((char) 0x1E);
	
	static String charUs = Character.toString((char) 0x1F);

	/**
	 * This overload takes an int code point rather than a char.
	 */
	public static String charNbsp = Character.toString(0xA0); // Non-break space.
	
	/**
	Gets the Non-Breaking Hyphen control character (U+2011).
	*/
	static String charNbHyphen = Character.toString((char) 0x2011);
	
	/**
	Gets the Soft Hyphen control character (U+00AD).
	*/
	static String charSoftHyphen = Character.toString((char) 0x00AD);
	
	static String charEnSpace = Character.toString((char) 0x2002);

	/*
	 * The characters the OpenDocument run writer (RunWriter) looks for in run text. A page break,
	 * a column break or a paragraph mark inside a run splits the paragraph there, since an ODF
	 * paragraph cannot hold one; a line break and a tab become text:line-break and text:tab; the
	 * footnote and comment reference characters are not written as text.
	 */
	/** A page break in a run (U+000C); the paragraph part after it starts on a new page. */
	static String charEndMarker = Character.toString((char) 0x0C);
	/** A column break in a run (U+000E); the paragraph part after it starts a new column. */
	static String charStartMarker = Character.toString((char) 0x0E);
	/** A paragraph mark in a run (U+000D); the run is split into two paragraphs there. */
	static String charMiddleMarker = Character.toString((char) 0x0D);
	/** A line break in a run (U+000B). */
	static String charLineBreak = Character.toString((char) 0x0B);
	/** The automatic footnote or endnote reference character (U+0002). */
	static String charFootnoteRef = Character.toString((char) 0x02);
	/** The comment reference character (U+0005). */
	static String charAnnotationRef = Character.toString((char) 0x05);
}
