package app.layout;

/**
 * A parser of cell text into a value. An instance is a custom parser the text import hands a
 * column's cells to (CellParser): parse gives the value, or null to leave the text to the normal
 * parsing, and getFormat the number format the parsed values are shown with. The static methods
 * parse the XML Schema value kinds an XML map binds (XmlTableBinder): xsd:decimal/float/double
 * and xsd:time.
 */
interface ValueParser {

    /** The value of text; null when this parser does not take it. */
    Object parse(String text);

    /** The number format of the values parse gives; null (the default) keeps the cell's own format. */
    default String getFormat() {
        return null;
    }

    /**
     * The number format the text of the last parse was written in (NumberParser builds it from the
     * currency, grouping, decimals and percent it met; CellParser gives it to the parsed cell); by
     * default getFormat.
     */
    default String getFormatted() {
        return getFormat();
    }

    /** An xsd:decimal, xsd:float or xsd:double value as a Double ("INF", "-INF" and "NaN" included). */
    static Object parseDecimal(String text) {
        String value = text.trim();
        if ("INF".equals(value)) {
            return Double.valueOf(Double.POSITIVE_INFINITY);
        }
        if ("-INF".equals(value)) {
            return Double.valueOf(Double.NEGATIVE_INFINITY);
        }
        return Double.valueOf(value);
    }

    /**
     * An xsd:time value (hh:mm:ss with an optional fraction and zone) as the date-time of that time
     * on the day serial 0 stands for (1899-12-30), so it is stored as the fraction of a day.
     */
    static Object parseTime(String text) {
        return app.text.codec.DateTimeUtils.parseUtc("1899-12-30T" + text.trim());
    }
}
