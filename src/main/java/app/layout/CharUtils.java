package app.layout;

/**
 * Character helpers of the markup and text readers.
 */
final class CharUtils {

    private CharUtils() {
    }

    /**
     * Whether c separates markup tokens: the HTML / XML white space characters (space, tab, line
     * feed, form feed, carriage return) and any other character Java counts as white space.
     */
    static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\f' || c == '\r' || Character.isWhitespace(c);
    }

    /** The char a reader's int result stands for; the end of the input (-1) gives '\0'. */
    static char toChar(int value) {
        return value < 0 ? '\0' : (char) value;
    }

    /**
     * A CSS length of a VML style attribute ("12pt", "0.5in", "20px", "1.5em", "3mm"; a bare number
     * is in pixels, as CSS takes it) in points, the unit the shape style keeps its margins and
     * sizes in; em and ex are taken of fontSize (points). An empty or unreadable value gives
     * defaultValue.
     */
    static double parseLength(int fontSize, String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim().toLowerCase();
        int end = text.length();
        while (end > 0 && (Character.isLetter(text.charAt(end - 1)) || text.charAt(end - 1) == '%')) {
            end--;
        }
        double n;
        try {
            n = Double.parseDouble(text.substring(0, end).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        String unit = text.substring(end);
        if (unit.equals("pt")) {
            return n;
        }
        if (unit.equals("") || unit.equals("px")) {
            return n * 72.0 / 96.0;
        }
        if (unit.equals("in")) {
            return n * 72.0;
        }
        if (unit.equals("cm")) {
            return n * 72.0 / 2.54;
        }
        if (unit.equals("mm")) {
            return n * 72.0 / 25.4;
        }
        if (unit.equals("pc")) {
            return n * 12.0;
        }
        if (unit.equals("em")) {
            return n * fontSize;
        }
        if (unit.equals("ex")) {
            return n * fontSize / 2.0;
        }
        return defaultValue;
    }
}
