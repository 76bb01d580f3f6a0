package app.layout2;

///
/// Lower and upper limits of the spin count.
///
final class SpinLimits {

    /**
     * Index 0 is the minimum (1024), index 1 the maximum (262144).
     */
    public static int[] limits() {
        int minCount = 1024;
        int maxCount = 262144;
        return new int[]{minCount, maxCount};
    }
}
