package app.core;

/**
 * Code point helpers for text that may hold supplementary characters.
 */
public final class CodePointMath {
    private CodePointMath() {
    }

    /**
     * The code point as a string: one char, or a surrogate pair above U+FFFF.
     */
    public static String toChars(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * True when a high surrogate at index is followed by a low surrogate.
     */
    public static boolean isSurrogatePairAt(String text, int index) {
        return index >= 0 && index + 1 < text.length()
                && Character.isHighSurrogate(text.charAt(index))
                && Character.isLowSurrogate(text.charAt(index + 1));
    }

    /**
     * The text before the first NUL; fixed-size name fields pad with NULs. Null stays null.
     */
    public static String stripAfterNul(String text) {
        if (text == null) {
            return null;
        }
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }
}
