package app.core;

/**
 * Unicode code point helpers: surrogate pairs, supplementary characters and a few character
 * classes.
 */
public final class CodePoints
{
    private CodePoints()
    {
    }

    /** The code point as a string of one or two chars. */
    public static String toChars(int codePoint)
    {
        return new String(Character.toChars(codePoint));
    }

    /** Same as {@link #toChars(int)}. */
    public static String fromCodePoint(int codePoint)
    {
        return toChars(codePoint);
    }

    public static void appendCodePoint(StringBuilder sb, int codePoint)
    {
        sb.appendCodePoint(codePoint);
    }

    /** The code point at index, joining a surrogate pair. */
    public static int codePointAt(String text, int index)
    {
        return text.codePointAt(index);
    }

    /** The code point of a surrogate pair. */
    public static int toCodePoint(char high, char low)
    {
        return Character.toCodePoint(high, low);
    }

    /** 2 for a supplementary code point, else 1. */
    public static int charCount(int codePoint)
    {
        return Character.charCount(codePoint);
    }

    /** Above U+FFFF, so it takes a surrogate pair. */
    public static boolean isSupplementary(int codePoint)
    {
        return Character.isSupplementaryCodePoint(codePoint);
    }

    public static boolean isHighSurrogate(char ch)
    {
        return Character.isHighSurrogate(ch);
    }

    public static boolean isLowSurrogate(char ch)
    {
        return Character.isLowSurrogate(ch);
    }

    public static boolean isSurrogate(char ch)
    {
        return Character.isSurrogate(ch);
    }

    /** From U+0000 to U+10FFFF. */
    public static boolean isValidCodePoint(int codePoint)
    {
        return Character.isValidCodePoint(codePoint);
    }

    /** In one of the three private use areas. */
    public static boolean isPrivateUse(int codePoint)
    {
        return Character.getType(codePoint) == Character.PRIVATE_USE;
    }

    /** A Unicode space separator, line separator or paragraph separator. */
    public static boolean isSpaceChar(int codePoint)
    {
        return Character.isSpaceChar(codePoint);
    }

    /** In the Thai block, U+0E00 to U+0E7F. */
    public static boolean isThai(char ch)
    {
        return ch >= '\u0E00' && ch <= '\u0E7F';
    }
}
