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
}
