package app.core;

import java.util.ArrayList;

/**
 * Splits a number into its decimal digits for numeral systems that spell each place.
 */
public final class DigitList {
    private DigitList() {
    }

    /**
     * The groups of digitsPerGroup decimal digits of a non-negative value, lowest place first:
     * digitsOf(1205, 1) gives [5, 0, 2, 1] and digitsOf(1205, 2) gives [5, 12].
     */
    public static ArrayList<Integer> digitsOf(long value, int digitsPerGroup) {
        long base = 1;
        for (int i = 0; i < digitsPerGroup; i++) {
            base *= 10;
        }
        ArrayList<Integer> groups = new ArrayList<>();
        do {
            groups.add((int) (value % base));
            value /= base;
        } while (value > 0);
        return groups;
    }
}
