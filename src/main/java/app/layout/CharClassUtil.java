package app.layout;

import java.util.regex.Pattern;

/**
 * Shared character classification predicates for text layout.
 */
class CharClassUtil {

    /**
     * Returns true if {@code c} is considered punctuation for word-boundary
     * detection. Covers ASCII brackets, CJK brackets, and various CJK
     * and Latin symbols.
     */
    static boolean isPunctuation(char c)
    {
        // Every listed case falls through to return true; all other characters, including letters
        // and digits, give false.
        switch(c)
        {
            case 0x2010:
                // HORIZONTAL BAR
            case 0x2015:
                // LEFTWARDS ARROW
            case 0x2190:
                // UPWARDS ARROW
            case 0x2191:
                // RIGHTWARDS ARROW
            case 0x2192:
                // DOWNWARDS ARROW
            case 0x2193:
                // WHITE BULLET
            case 0x25E6:
                // IDEOGRAPHIC FULL STOP
            case 0x3002:
                // LEFT-POINTING DOUBLE ANGLE BRACKET
            case 0x300A:
                // RIGHT-POINTING DOUBLE ANGLE BRACKET
            case 0x300B:
                // KATAKANA-HIRAGANA PROLONGED SOUND MARK
            case 0x30FC:
                // FULLWIDTH TILDE
            case 0xFF5E:
                // HALFWIDTH KATAKANA-HIRAGANA PROLONGED SOUND MARK
            case 0xFF70:
            case '<': // '\074' #3C #060
            case '>':
            case '[': // '\133' #5B #091
            case ']':
            case '{': // '\173' #7B #123
            case '}':
                // FULLWIDTH LEFT PARENTHESIS
            case 0xFF08:
            case '(': // '\050' #28 #040
            case ')':
                // FULLWIDTH RIGHT PARENTHESIS
            case 0xFF09:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns true if {@code c} is a CJK character (implied word-break
     * candidate even without explicit whitespace or hyphens).
     */
    static boolean isCjk(char c)
    {
        // Builds a new matcher on every call. The anchored class matches exactly one character in
        // the three inclusive ranges, so fullwidth brackets and the fullwidth tilde also count as
        // punctuation above.
        String s = Character.toString(c);
        Pattern pattern = Pattern.compile("^["+
                "\\u2E80-\\u9FFF"
                + // CJK radicals, kana and unified ideographs
                "\\uF900-\\uFAFF"
                + // CJK compatibility ideographs
                "\\uFF00-\\uFFEF"
                + // halfwidth and fullwidth forms
                "]$");

        return pattern.matcher(s).matches();
    }

    /**
     * Returns true if {@code c} is an ASCII letter (A-Z, a-z).
     */
    static boolean isAsciiLetter(char c)
    {
        // Only unaccented A-Z and a-z qualify.
        return 'A' <= c && c <='Z' ||
            'a' <= c && c <='z';
    }
}
