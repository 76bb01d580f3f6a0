package app.layout;

/**
 * What reading a typed-in value found (FormatParser, TextParser, NumberParser's state): the kind
 * of value (0 a boolean, 1 a date or time, 4 a number ...), the value itself and the number format
 * code the text implies ("0.00%", "#,##0" ...), null when it implies none.
 */
abstract class NumberFormat3 {
    private Object value;
    private String formatted;

    /** The kind of value read. */
    abstract int getKind();

    /** The decimals the implied format shows; 0 for a plain number, -1 when it is not plain digits. */
    abstract int getPrecision();

    Object getValue() {
        return this.value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    /** Keeps a number read as the value (a Double). */
    void setNumber(double number) {
        this.value = Double.valueOf(number);
    }

    /** The number format code the text implies; null when none. */
    String getFormatted() {
        return this.formatted;
    }

    void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    /** Forgets the value and the format, for the next read. */
    void reset() {
        this.value = null;
        this.formatted = null;
    }
}
