/*
 * Single-character case conversion delegating to Character's upper and lower case mappings.
 */
package app.text.codec;

public class CharCase {
    public static char toUpper(char ch) {
        return Character.toUpperCase(ch);
    }

    public static char toLower(char c) {
        return Character.toLowerCase(c);
    }
}
