package app.layout;

/**
 * One value a chart series formula read from its cells (or from its literal list): the value,
 * its kind, the text the cell shows, and the number format to show a number with (its code, or
 * its index in the workbook's formats) or the shared string the text comes from.
 * Kinds: 0 a value to read as a number, 1 a number (a Double), 2 a logical value, 3 no usable
 * value (an error), 4 a blank, 5 and 6 other values.
 */
class CellReference2 {
    /** The value read. */
    Object value;
    /** The kind of value (see the class comment). */
    int valueType;
    /** The text the cell shows; null when it is taken from the shared string refId. */
    String text;
    /** The number format code the cell shows its number with; null or "" for none. */
    String formatString;
    /** The index of the number format in the workbook's formats; 0 when formatString applies. */
    int formatIndex;
    /** The shared string the text comes from; 0 for none. */
    int refId;

    CellReference2() {
    }

    CellReference2(Object value, int valueType, String text) {
        this.value = value;
        this.valueType = valueType;
        this.text = text;
    }

    String getText() {
        return this.text;
    }

    /** Whether the item holds a usable value (anything but kind 3). */
    boolean isValid() {
        return this.valueType != 3;
    }
}
