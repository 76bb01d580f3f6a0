package app.layout;

/**
 * How GridLayoutBuilder lays a JSON value out into cells: whether text values are read as typed
 * values, the number formats given to dates and numbers, whether null values are skipped, the
 * style of the title (header) cells and whether the title rows are grouped.
 */
class JsonImportOptions {

    /** Whether a text value is read as a boolean, a date or a number where it parses as one. */
    boolean convertText;

    /** The number format of dates (text read as a date or time, and date values); null or empty for none. */
    String dateFormat;

    /** The number format of numbers; null or empty for none. */
    String numberFormat;

    /** Whether null values, and objects without entries, inside an array are skipped. */
    boolean ignoreNull;

    /** The style of the title cells; null to leave them unstyled. */
    CellStyle2 titleStyle;

    /**
     * Whether the title rows are grouped (outlined) and the data starts at the row the titles
     * ended on, instead of below the deepest title row.
     */
    boolean groupTitles;

    /** Whether a text value is read as a typed value (convertText). */
    boolean isPrinted() {
        return this.convertText;
    }

    /** The number format of dates (dateFormat). */
    String getLabel() {
        return this.dateFormat;
    }

    /** The number format of numbers (numberFormat). */
    String getName() {
        return this.numberFormat;
    }

    /** Whether null values are skipped (ignoreNull). */
    boolean isDirty() {
        return this.ignoreNull;
    }

    CellStyle2 getStyle() {
        return this.titleStyle;
    }

    /** Whether the title rows are grouped (groupTitles). */
    boolean isReadOnly() {
        return this.groupTitles;
    }
}
