package app.layout;

/**
 * Whole-number text in the invariant culture. parse takes number-style flags: 1 allows leading
 * white space, 2 trailing white space, 4 a leading sign, and 512 reads the digits as hexadecimal.
 */
public final class IntParser {

    private IntParser() {
    }

    public static String format(int value) {
        return Integer.toString(value);
    }

    /**
     * Parses an optionally signed decimal number with white space allowed around it.
     */
    public static int parse(String text) {
        return parse(text, 7);
    }

    public static int parse(String text, int styles) {
        String s = text;
        if ((styles & 1) != 0) {
            s = StringUtil.trimStart(s);
        }
        if ((styles & 2) != 0) {
            s = StringUtil.trimTrailing(s);
        }
        if ((styles & 512) != 0) {
            // Hexadecimal digits only; the value may fill all 32 bits, so "FFFFFFFF" gives -1.
            return (int) Long.parseLong(s, 16);
        }
        if ((styles & 4) == 0 && !s.isEmpty() && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
            throw new NumberFormatException("sign not allowed: " + text);
        }
        return Integer.parseInt(s);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }
}
