package app.layout;

/**
 * Integer and averaging helpers of the statistics functions: greatest common divisor and the mean
 * of part of an array.
 */
final class QuantileCalc {

    private QuantileCalc() {
    }

    /**
     * The greatest common divisor of the magnitudes, by Euclid's algorithm; gcd(0, n) is |n| and
     * gcd(0, 0) is 0. For example, 12 and 18 give 6.
     */
    static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        return a;
    }

    /**
     * Folds one more value into a running greatest common divisor; a running value of 0 (nothing
     * folded yet) gives the value itself.
     */
    static int combine(int running, int value) {
        return gcd(running, value);
    }

    /**
     * The mean of values[from] to values[to - 1]; an empty range gives NaN.
     */
    static double mean(double[] values, int from, int to) {
        double sum = 0.0;
        for (int i = from; i < to; i++) {
            sum += values[i];
        }
        return sum / (to - from);
    }

    /**
     * The mean of a sorted array without its ends: values[from] to values[to - 1] are averaged,
     * the ones outside are left out.
     */
    static double trimmedMean(double[] values, int from, int to) {
        return mean(values, from, to);
    }
}
