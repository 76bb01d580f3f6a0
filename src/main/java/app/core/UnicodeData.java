package app.core;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.icu.text.Normalizer2;

/**
 * Character properties for the bidi and normalisation code: directions in the numbering of
 * Character.getDirectionality (0 L, 1 R, 2 AL, 6 AN, 8 NSM, 10 B, ...), canonical combining
 * classes, and one-level decompositions, from the platform's Unicode data.
 */
public final class UnicodeData {

    private UnicodeData() {
    }

    /** The bidi class; unassigned characters count as left-to-right. */
    public static int getDirection(char c) {
        byte direction = Character.getDirectionality(c);
        return direction == Character.DIRECTIONALITY_UNDEFINED ? Character.DIRECTIONALITY_LEFT_TO_RIGHT : direction;
    }

    /** The canonical combining class; 0 for starters. */
    public static int getCombiningClass(char c) {
        return UCharacter.getCombiningClass(c);
    }

    /**
     * 0 when the character has no decomposition or a canonical one; otherwise the kind of its
     * compatibility decomposition (font, noBreak, circle, ...), as a positive number.
     */
    public static int getDecompositionType(char c) {
        int type = UCharacter.getIntPropertyValue(c, UProperty.DECOMPOSITION_TYPE);
        return type == UCharacter.DecompositionType.CANONICAL ? 0 : type;
    }

    /** The one-level decomposition mapping, compatibility or canonical; null when there is none. */
    public static String getDecomposition(char c) {
        return Normalizer2.getNFKCInstance().getRawDecomposition(c);
    }

    /** The canonical composite of first and second, or U+FFFF when they do not compose. */
    public static char compose(char first, char second) {
        int composite = Normalizer2.getNFCInstance().composePair(first, second);
        return composite < 0 || composite > 0xFFFF ? '\uFFFF' : (char) composite;
    }
}
