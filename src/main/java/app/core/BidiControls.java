/*
 * Maps between the Unicode directional formatting characters and a type and direction pair: "dir"
 * selects the embedding characters U+202A and U+202B, and any other type selects the override
 * characters U+202D and U+202E.
 */
package app.core;

public final class BidiControls {
    private static boolean isBidiOverride(char ch) {
        return ch == '\u202A' || ch == '\u202B' || ch == '\u202D' || ch == '\u202E' || ch == '\u202C';
    }

    public static char toBidiChar(String type, String direction) {
        if ("dir".equals(type)) {
            return "ltr".equals(direction) ? '\u202A' : '\u202B';
        }
        return "ltr".equals(direction) ? '\u202D' : '\u202E';
    }

    public static boolean isBidiControl(char ch) {
        // True only for the four embedding and override characters; U+202C, the pop formatting
        // character, passes isBidiOverride but is excluded here.
        return isBidiOverride(ch) && ch != '\u202C';
    }

    public static String toDirection(char ch) {
        // Any character other than U+202B or U+202E gives "ltr", including characters that are not
        // directional controls.
        return ch == '\u202B' || ch == '\u202E' ? "rtl" : "ltr";
    }

    public static String toElementName(char ch) {
        return ch == '\u202B' || ch == '\u202A' ? "dir" : "bdo";
    }
}
