package app.layout;

/**
 * Display settings of one pivot field as the extended field record (type 256, see BinaryHeader)
 * stores them: a 16-bit code, a style byte and an extra byte, the field's width and height and the
 * number of items shown. The fields are filled by the reader of the pivot definition.
 */
class Display {
	/** the number format index of the field's values (bytes 8 and 9) */
	short code;

	/** the pivot field these settings belong to */
	PivotField pivotField;

	/** the number format the field's values are shown with (resolved from code by the reader) */
	short style;

	/** extra option byte (fourth byte of the record) */
	byte extra;

	/** number of items shown (bytes 8 and 9 of the record) */
	short size;

	/** width of the field's button, bytes 4 and 5 */
	short width;

	/** height of the field's button, bytes 6 and 7 */
	short height;

	/** the record as SheetRecordParser reads it: option bits (bytes 0-1), two option bytes (2, 3) */
	int mask;
	byte kind;
	byte level;

	/** the two 16-bit values at bytes 4 and 6 */
	short lenA;
	short lenB;

	/** the field's own label or format text (after the fixed part); '?' at its start stands for the pivot's caption */
	String text;

	short getWidth() {
		return this.width;
	}

	short getHeight() {
		return this.height;
	}
}
