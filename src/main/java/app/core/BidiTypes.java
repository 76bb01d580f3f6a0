package app.core;

/**
 * Unicode bidirectional character types, numbered as java.lang.Character numbers them: 0 L,
 * 1 R, 2 AL, 3 EN, 4 ES, 5 ET, 6 AN, 7 CS, 8 NSM, 9 BN, 10 B, 11 S, 12 WS, 13 ON, 14 LRE,
 * 15 LRO, 16 RLE, 17 RLO, 18 PDF; -1 for unassigned characters.
 */
public final class BidiTypes {
    private BidiTypes() {
    }

    public static int getBidiType(char ch) {
        return Character.getDirectionality(ch);
    }

    /** Same as {@link #getBidiType(char)}. */
    public static int getBidiClass(char ch) {
        return getBidiType(ch);
    }

    /** Same as {@link #getBidiType(char)}. */
    public static int getType(char ch) {
        return getBidiType(ch);
    }

    /** Same as {@link #getBidiType(char)}. */
    public static int directionOf(char ch) {
        return getBidiType(ch);
    }

    /** True for the strong types: L, R and AL. */
    public static boolean isStrong(char ch) {
        int type = getBidiType(ch);
        return type == 0 || type == 1 || type == 2;
    }

    /** True for the right-to-left strong types R and AL. */
    public static boolean isRtl(char ch) {
        int type = getBidiType(ch);
        return type == 1 || type == 2;
    }

    /** Same as {@link #isRtl(char)}. */
    public static boolean isRtlChar(char ch) {
        return isRtl(ch);
    }

    /**
     * The canonical composition of the pair (as NFC composes it), or U+FFFF when the two do not
     * compose into one BMP character.
     */
    public static char compose(char starter, char next) {
        int composed = android.icu.text.Normalizer2.getNFCInstance().composePair(starter, next);
        return composed < 0 || composed > 0xFFFF ? '\uffff' : (char) composed;
    }

    /**
     * The one-step decomposition mapping of ch (canonical or compatibility), or null when ch does
     * not decompose.
     */
    public static String getDecomposition(char ch) {
        return android.icu.text.Normalizer2.getNFKDInstance().getRawDecomposition(ch);
    }

    /**
     * 0 when ch has no decomposition or a canonical one; otherwise the Unicode compatibility
     * decomposition type (ICU's numbering, always above 0).
     */
    public static int getDecompositionType(char ch) {
        int type = android.icu.lang.UCharacter.getIntPropertyValue(ch, android.icu.lang.UProperty.DECOMPOSITION_TYPE);
        return type == android.icu.lang.UCharacter.DecompositionType.CANONICAL ? 0 : type;
    }

    /** The Unicode canonical combining class of ch (0 for starters). */
    public static int getCombiningClass(char ch) {
        return android.icu.lang.UCharacter.getCombiningClass(ch);
    }

    /**
     * True for characters whose text needs complex shaping: right-to-left letters, combining
     * marks, and the letters of Indic, Thai, Lao, Tibetan, Myanmar and Khmer scripts.
     */
    public static boolean isSpecial(char ch) {
        if (isRtl(ch) || Character.getType(ch) == Character.NON_SPACING_MARK) {
            return true;
        }
        return (ch >= 0x0900 && ch <= 0x0FFF) || (ch >= 0x1000 && ch <= 0x109F) || (ch >= 0x1780 && ch <= 0x17FF);
    }
}
