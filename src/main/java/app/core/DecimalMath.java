/*
 * Numeric helpers for comparison, sign, truncation, logarithms and decimal rounding of doubles.
 * Rounding multiplies by a power of ten from a table of 10^0 to 10^15, rounds, and divides back.
 */
package app.core;

public final class DecimalMath {
    /**
     * roundWithMode returns magnitudes at or above this value unchanged.
     */
    private static double threshold = 1.0E16d;
    private static final double[] POWERS_OF_TEN = {1.0d, 10.0d, 100.0d, 1000.0d, 10000.0d, 100000.0d, 1000000.0d, 1.0E7d, 1.0E8d, 1.0E9d, 1.0E10d, 1.0E11d, 1.0E12d, 1.0E13d, 1.0E14d, 1.0E15d};

    public static short maxShort(short a, short b) {
        return a >= b ? a : b;
    }

    public static short minShort(short a, short b) {
        return a <= b ? a : b;
    }

    // compares the two values as unsigned integers
    public static int minInt(int a, int b) {
        // Flipping the sign bit maps unsigned order onto signed order. For example, minInt(-1, 1)
        // returns 1 because -1 is the largest unsigned value.
        int ua = a ^ Integer.MIN_VALUE;
        int ub = b ^ Integer.MIN_VALUE;
        return ua <= ub ? a : b;
    }

    public static int signum(float f) {
        if (f < 0.0f) {
            return -1;
        }
        return f > 0.0f ? 1 : 0;
    }

    public static double rint(double a) {
        double result = Math.rint(a);
        // The comparison also holds for +0.0, so both zeros return positive zero.
        if (result == -0.0d) {
            return 0.0d;
        }
        return result;
    }

    public static double truncate(double value) {
        return value < 0.0d ? Math.ceil(value) : Math.floor(value);
    }

    public static double logBase(double expValue, double base) {
        if (base == 1.0d) {
            return Double.NaN;
        }
        // For base 0 or positive infinity, only expValue 1 is computed; any other value gives NaN.
        if (expValue == 1.0d || (base != 0.0d && base != Double.POSITIVE_INFINITY)) {
            return Math.log(expValue) / Math.log(base);
        }
        return Double.NaN;
    }

    public static double roundToDigits(double value, int digits) {
        if (Double.isNaN(value)) {
            return value;
        }
        // digits must be 0 to 15, or the table lookup throws. Rounds half to even: 1.25 with one
        // digit gives rint(12.5) = 12, so 1.2.
        double scale = POWERS_OF_TEN[digits];
        return rint(value * scale) / scale;
    }

    public static double roundWithMode(double value, int digits, int mode) {
        if (digits < 0 || digits > 15) {
            throw new IllegalArgumentException("digits");
        }
        if (mode < Ids.last || mode > Ids.first) {
            throw new IllegalArgumentException("mode");
        }
        if (Double.isNaN(value)) {
            return value;
        }
        if (Math.abs(value) < threshold) {
            double factor = POWERS_OF_TEN[digits];
            double x = value * factor;
            // Example: x = -2.5 has remainder -0.5, so it becomes -3.5 and ceil gives -3; 2.5
            // becomes 3.5 and floor gives 3.
            if (mode == Ids.first) {
                // round half away from zero
                double delta = x % 1.0d;
                if (Math.abs(delta) >= 0.5d) {
                    x += Math.signum(delta);
                }
                if (x > 0.0d) {
                    x = Math.floor(x);
                } else if (x < 0.0d) {
                    x = Math.ceil(x);
                }
            } else {
                // round half to even
                x = rint(x);
            }
            value = x / factor;
        }
        return value;
    }
}
