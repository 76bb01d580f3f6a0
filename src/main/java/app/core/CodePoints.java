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

    /**
     * Pairs of characters that mirror each other in right-to-left text (Unicode
     * Bidi_Mirroring_Glyph): brackets, quotation marks and the paired mathematical relations.
     */
    private static final char[] MIRRORED_PAIRS = {
        '\u0028', '\u0029', '\u003C', '\u003E', '\u005B', '\u005D', '\u007B', '\u007D', '\u00AB', '\u00BB', '\u0F3A', '\u0F3B', '\u0F3C', '\u0F3D', '\u169B', '\u169C',
        '\u2039', '\u203A', '\u2045', '\u2046', '\u207D', '\u207E', '\u208D', '\u208E', '\u2208', '\u220B', '\u2209', '\u220C', '\u220A', '\u220D', '\u2215', '\u29F5',
        '\u223C', '\u223D', '\u2243', '\u22CD', '\u2252', '\u2253', '\u2254', '\u2255', '\u2264', '\u2265', '\u2266', '\u2267', '\u2268', '\u2269', '\u226A', '\u226B',
        '\u226E', '\u226F', '\u2270', '\u2271', '\u2272', '\u2273', '\u2274', '\u2275', '\u2276', '\u2277', '\u2278', '\u2279', '\u227A', '\u227B', '\u227C', '\u227D',
        '\u227E', '\u227F', '\u2280', '\u2281', '\u2282', '\u2283', '\u2284', '\u2285', '\u2286', '\u2287', '\u2288', '\u2289', '\u228A', '\u228B', '\u228F', '\u2290',
        '\u2291', '\u2292', '\u2298', '\u29B8', '\u22A2', '\u22A3', '\u22A6', '\u2ADE', '\u22B0', '\u22B1', '\u22B2', '\u22B3', '\u22B4', '\u22B5', '\u22B6', '\u22B7',
        '\u22C9', '\u22CA', '\u22CB', '\u22CC', '\u22D0', '\u22D1', '\u22D6', '\u22D7', '\u22D8', '\u22D9', '\u22DA', '\u22DB', '\u22DC', '\u22DD', '\u22DE', '\u22DF',
        '\u22E0', '\u22E1', '\u22E2', '\u22E3', '\u22E4', '\u22E5', '\u22E6', '\u22E7', '\u22E8', '\u22E9', '\u22EA', '\u22EB', '\u22EC', '\u22ED', '\u22F0', '\u22F1',
        '\u2308', '\u2309', '\u230A', '\u230B', '\u2329', '\u232A', '\u2768', '\u2769', '\u276A', '\u276B', '\u276C', '\u276D', '\u276E', '\u276F', '\u2770', '\u2771',
        '\u2772', '\u2773', '\u2774', '\u2775', '\u27E6', '\u27E7', '\u27E8', '\u27E9', '\u27EA', '\u27EB', '\u27EC', '\u27ED', '\u27EE', '\u27EF', '\u2983', '\u2984',
        '\u2985', '\u2986', '\u2987', '\u2988', '\u2989', '\u298A', '\u298B', '\u298C', '\u298D', '\u2990', '\u298E', '\u298F', '\u2991', '\u2992', '\u2993', '\u2994',
        '\u2995', '\u2996', '\u2997', '\u2998', '\u29FC', '\u29FD', '\u3008', '\u3009', '\u300A', '\u300B', '\u300C', '\u300D', '\u300E', '\u300F', '\u3010', '\u3011',
        '\u3014', '\u3015', '\u3016', '\u3017', '\u3018', '\u3019', '\u301A', '\u301B', '\uFE59', '\uFE5A', '\uFE5B', '\uFE5C', '\uFE5D', '\uFE5E', '\uFE64', '\uFE65',
        '\uFF08', '\uFF09', '\uFF1C', '\uFF1E', '\uFF3B', '\uFF3D', '\uFF5B', '\uFF5D', '\uFF5F', '\uFF60', '\uFF62', '\uFF63',
    };

    private static java.util.HashMap<Character, Character> mirrors;

    private static synchronized java.util.HashMap<Character, Character> getMirrors()
    {
        if (mirrors == null)
        {
            java.util.HashMap<Character, Character> map = new java.util.HashMap<Character, Character>();
            for (int i = 0; i + 1 < MIRRORED_PAIRS.length; i += 2)
            {
                map.put(MIRRORED_PAIRS[i], MIRRORED_PAIRS[i + 1]);
                map.put(MIRRORED_PAIRS[i + 1], MIRRORED_PAIRS[i]);
            }
            mirrors = map;
        }
        return mirrors;
    }

    /**
     * The text as it reads right to left: every character that has a mirrored form (an opening
     * bracket, a less-than sign, ...) is replaced by it, so "(a<b)" becomes ")a>b(". Null stays
     * null.
     */
    public static String mapChars(String text)
    {
        if (text == null || text.isEmpty())
        {
            return text;
        }
        java.util.HashMap<Character, Character> map = getMirrors();
        char[] chars = text.toCharArray();
        boolean changed = false;
        for (int i = 0; i < chars.length; i++)
        {
            Character mirrored = map.get(chars[i]);
            if (mirrored != null)
            {
                chars[i] = mirrored;
                changed = true;
            }
        }
        return changed ? new String(chars) : text;
    }
}
