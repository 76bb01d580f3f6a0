package app.layout2;

/** Abstraction for RTF keyword emission. */
interface RtfWriter
{
	void writeKeyword(String keyword);
	/**
	 * Width is in twips, and the line type is passed apart from the border keyword.
	 */
	void writeBorder(String keyword, String lineType, int widthTwips);
	void writeProperty(String keyword, int value);
	void writeString(String text);
}
