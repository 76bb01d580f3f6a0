package app.layout;

/**
 * One item of a pivot cache field (ColumnInfo.grid): a distinct value the field's source column
 * holds (null for the blank item), and whether the item is selected in the field's page filter.
 */
class Stream {
    /** The item's value: a String, a Double, a Boolean, a date value ...; null for blank cells. */
    Object value;

    /** Whether the item is selected (page field filter). */
    boolean selected;

    /** Whether a pivot field hides the item (BIFF8 SXVI fHidden; set by SheetRecordParser). */
    boolean hidden;
}
