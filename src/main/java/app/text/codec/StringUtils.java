/*
 * Small String and StringBuilder helpers for range replacement, case-insensitive comparison, and
 * prefix or suffix tests.
 */
package app.text.codec;

import app.core.StringUtils2;

public class StringUtils {
    /**
     * Takes a length rather than an end index: on "abcdef", start 2 and length 3 with "x" gives
     * "abxf".
     */
    public static void replaceRange(StringBuilder str, int startIndex, int length, String replacement) {
        str.replace(startIndex, length + startIndex, replacement);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return StringUtils2.compareWithCase(str1, str2, true) == 0;
    }

    public static char[] toCharArray(StringBuilder str) {
        char[] chars = new char[str.length()];
        str.getChars(0, chars.length, chars, 0);
        return chars;
    }

    /**
     * Compares references, so equal text in two distinct objects gives false.
     */
    public static boolean isSameReference(String str1, String str2) {
        return str1 == str2;
    }

    public static boolean startsWithIgnoreCase(String str, String value) {
        return str.regionMatches(true, 0, value, 0, value.length());
    }

    public static boolean endsWithIgnoreCase(String str, String value) {
        int length = value.length();
        int strLength = str.length();
        // The length check keeps the start offset from going negative when value is longer than
        // str.
        return strLength >= length && str.regionMatches(true, strLength - length, value, 0, length);
    }
}
