package app.layout;

/**
 * The number format a pivot field's values are shown with: the workbook's format id and its
 * format code as read with it ("" when the id has no code of its own).
 */
class NumberFormatRef {
    /** The number format id (a built-in id or a custom FORMAT record). */
    short formatId;

    /** The format code of formatId; "" when none was read. */
    String format = "";
}
