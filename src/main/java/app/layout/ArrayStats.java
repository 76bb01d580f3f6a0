package app.layout;

/**
 * Statistics over a slice of a double array (the visible values of a chart series).
 */
final class ArrayStats {

    private ArrayStats() {
    }

    /**
     * The sample standard deviation of values[offset .. offset + count): the square root of the
     * summed squared deviations from the mean divided by count - 1. Fewer than two values give 0.
     * For example 2, 4, 4, 4, 5, 5, 7, 9 gives about 2.138.
     */
    static double stdDev(double[] values, int offset, int count) {
        if (count < 2) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = offset; i < offset + count; i++) {
            sum += values[i];
        }
        double mean = sum / count;
        double squares = 0.0;
        for (int i = offset; i < offset + count; i++) {
            double d = values[i] - mean;
            squares += d * d;
        }
        return Math.sqrt(squares / (count - 1));
    }
}
