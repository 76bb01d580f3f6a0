/*
 * Holds static six-entry tables of indexes and color transforms, grouped into default, current,
 * stored and fallback sets.
 */
package app.layout2;

final class PresetTables {
    static int[] sequenceIndexes = new int[]{4, 5, 6, 7, 8, 9};

    static int[] zeroIndexes = {0, 0, 0, 0, 0, 0};

    static ColorTransform[] defaultWeights = {toTintFraction(88.5),
            toTintFraction(55), toTintFraction(78), toTintFraction(92.5),
            toTintFraction(70), toTintFraction(30)};

    /**
     * currentIndexes and storedIndexes refer to the same array as sequenceIndexes, and
     * fallbackIndexes refers to zeroIndexes, so a change made through one is seen through the
     * others.
     */
    static int[] currentIndexes = sequenceIndexes;

    static ColorTransform[] currentWeights = {null, null, null, null, null, null};

    static int[] storedIndexes = currentIndexes;

    static ColorTransform[] storedWeights = {toShadeFraction(50),
            toShadeFraction(50),
            toShadeFraction(50), toShadeFraction(50), toShadeFraction(50), toShadeFraction(50)};

    static int[] fallbackIndexes = zeroIndexes;

    static ColorTransform[] fallbackWeights = {
            toTintFraction(5), toTintFraction(55), toTintFraction(78),
            toTintFraction(15), toTintFraction(70), toTintFraction(30)};

    static ShadeFilter toShadeFraction(final double percent) {
        // Turns a percent into a fraction: 50 gives 0.5 and 88.5 gives 0.885.
        return new ShadeFilter(percent / 100);
    }

    static TintColor toTintFraction(final double percent) {
        return new TintColor(percent / 100);
    }

}
