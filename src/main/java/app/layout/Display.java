package app.layout;

/**
 * Display settings of one pivot field as the extended field record (type 256, see BinaryHeader)
 * stores them: a 16-bit code, a style byte and an extra byte, the field's width and height and the
 * number of items shown. The fields are filled by the reader of the pivot definition.
 */
class Display {
	/** 16-bit option bits of the field view */
	short code;

	/** the pivot field these settings belong to */
	PivotField pivotField;

	/** style byte (third byte of the record) */
	byte style;

	/** extra option byte (fourth byte of the record) */
	byte extra;

	/** number of items shown (bytes 8 and 9 of the record) */
	short size;

	/** width of the field's button, bytes 4 and 5 */
	short width;

	/** height of the field's button, bytes 6 and 7 */
	short height;

	short getWidth() {
		return this.width;
	}

	short getHeight() {
		return this.height;
	}
}
