/*
 * Character helpers: a whitespace test with a Latin-1 fast path, a punctuation test by Unicode
 * category, code point to UTF-16 conversion, and case mapping that leaves the micro sign
 * unchanged.
 */
package app.core;

public final class CharUtils
{
    public static boolean isWhitespace(final char c) {
        if (c <= 'ÿ') {
            return c == ' ' || (c >= '\t' && c <= '\r') || c == '\u00a0' || c == '\u0085';
        }
        // Above Latin-1, only the space, line and paragraph separator categories count.
        switch (Character.getType(c)) {
            case 12:
            case 13:
            case 14: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public static boolean isPunctuation(final char c) {
        if (c == '¶') {
            return false;
        }
        final int type = Character.getType(c);
        // Accepts the quote, other, open, close, dash and connector punctuation categories; the
        // pilcrow is rejected before this.
        return type == 29 || type == 30 || type == 24 || type == 22 || type == 21 || type == 20 || type == 23;
    }
    
    public static String codePointToString(int codePoint) {
        if (codePoint < 0 || codePoint > 1114111) {
            throw new IllegalArgumentException("Parameter name: utf32Char");
        }
        if (codePoint >= 65536 && codePoint <= 1114111) {
            codePoint -= 65536;
            // Splits the value into a surrogate pair. For U+1F600, subtracting 0x10000 gives
            // 62976, so high = 0xD800+61 and low = 0xDC00+512.
            return new String(new char[] { (char)(codePoint / 1024 + 55296), (char)(codePoint % 1024 + 56320) });
        }
        return StringUtils2.repeat((char)codePoint, 1);
    }
    
    public static char toLower(final char c) {
        if (c == 'µ') {
            return c;
        }
        return Character.toLowerCase(c);
    }
    
    public static char toUpper(final char c) {
        if (c == 'µ') {
            return c;
        }
        return Character.toUpperCase(c);
    }
}
