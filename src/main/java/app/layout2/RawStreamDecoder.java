package app.layout2;

/**
 * The special-character facts of one run that RecordWriter writes as virtual keys: whether the run
 * is a special character (fSpec) or an embedded object (fObj), the symbol character and its font
 * name, the picture location and the OLE2 (fOle2) and data (fData) flags.
 */
final class RawStreamDecoder
{
	/** The run is a special character. */
	boolean isPresent;

	/** The run is an embedded object. */
	boolean isMarked;

	/** The symbol character code; 0 when the run is no symbol. */
	int symbol;

	/** The font name of the symbol. */
	String text;

	/** The picture location; -1 when there is none. */
	int index = -1;

	/** The object is an OLE2 object. */
	boolean isSet;

	/** The run holds field data. */
	boolean isFlagged;
}
