package app.core;

/**
 * Numeric helpers: tolerant comparisons of floats and doubles, rounding and clamping, angle
 * conversion, and the prime sizes used by the hash tables.
 */
public final class MathUtil {
    /** Tolerance of the float comparisons. */
    private static final float FLOAT_EPSILON = 1.0E-5F;

    /** Tolerance of the double comparisons. */
    private static final double DOUBLE_EPSILON = 1.0E-10;

    private MathUtil() {
    }

    // ---- tolerant comparisons

    public static boolean isZero(float value) {
        return Math.abs(value) < FLOAT_EPSILON;
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < DOUBLE_EPSILON;
    }

    /** Same as {@link #isZero(float)}. */
    public static boolean isNearZero(float value) {
        return isZero(value);
    }

    /** Same as {@link #isZero(double)}. */
    public static boolean isNearZero(double value) {
        return isZero(value);
    }

    /** Same as {@link #isZero(float)}. */
    public static boolean isNearlyZero(float value) {
        return isZero(value);
    }

    /** Same as {@link #isZero(double)}. */
    public static boolean isNearlyZero(double value) {
        return isZero(value);
    }

    /** Same as {@link #isZero(float)}. */
    public static boolean isNegligible(float value) {
        return isZero(value);
    }

    /** Same as {@link #isZero(double)}. */
    public static boolean isNegligible(double value) {
        return isZero(value);
    }

    public static boolean areEqual(float a, float b) {
        return a == b || Math.abs(a - b) < FLOAT_EPSILON;
    }

    public static boolean areEqual(double a, double b) {
        return a == b || Math.abs(a - b) < DOUBLE_EPSILON;
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean isNear(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean isNear(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean approxEqual(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean approxEqual(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean almostEqual(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean almostEqual(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean floatEquals(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean nearlyEquals(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean nearlyEquals(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean nearlyEqual(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean isNearlyEqual(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean isEqual(double a, double b) {
        return areEqual(a, b);
    }

    /** Whether the rectangles have equal position and size (each within the areEqual tolerance). */
    public static boolean isEqual(Rectangle a, Rectangle b) {
        return areEqual(a.getX(), b.getX()) && areEqual(a.getY(), b.getY())
                && areEqual(a.getWidth(), b.getWidth()) && areEqual(a.getHeight(), b.getHeight());
    }

    /** True when a and b differ by at most tolerance. */
    public static boolean approxEquals(double a, double b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean approxEquals(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #approxEquals(double, double, double)}. */
    public static boolean areClose(double a, double b, double tolerance) {
        return approxEquals(a, b, tolerance);
    }

    /** Same as {@link #approxEquals(double, double, double)}. */
    public static boolean isClose(double a, double b, double tolerance) {
        return approxEquals(a, b, tolerance);
    }

    /** Same as {@link #approxEquals(double, double, double)}. */
    public static boolean nearlyEqual(float a, float b, float tolerance) {
        return approxEquals(a, b, tolerance);
    }

    /** Same as {@link #approxEquals(double, double, double)}. */
    public static boolean withinTolerance(double a, double b, double tolerance) {
        return approxEquals(a, b, tolerance);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean areClose(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean isClose(float a, float b) {
        return areEqual(a, b);
    }

    // ---- special values

    /** NaN or infinite. */
    public static boolean isInvalid(float value) {
        return Float.isNaN(value) || Float.isInfinite(value);
    }

    /** Same as {@link #isInvalid(float)}. */
    public static boolean isNonFinite(float value) {
        return isInvalid(value);
    }

    /** NaN marks a value that was never given. */
    public static boolean isUnset(float value) {
        return Float.isNaN(value);
    }

    /** NaN marks a value that was never given. */
    public static boolean isUnset(double value) {
        return Double.isNaN(value);
    }

    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    /** Same as {@link #isInvalid(double)}. */
    public static boolean isNonFinite(double value) {
        return isInvalid(value);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean nearlyEqual(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean isClose(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean approxEquals(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(double, double)}. */
    public static boolean areClose(double a, double b) {
        return areEqual(a, b);
    }

    /** Same as {@link #isUnset(float)}. */
    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }

    /** NaN, or the -Double.MAX_VALUE sentinel (ComputedStyle's missing length), marks a double that was never given. */
    public static boolean isUndefined(double value) {
        return Double.isNaN(value) || isMinValue(value);
    }

    /** A scale is valid when it is finite and not zero. */
    public static boolean isValidScale(float value) {
        return !isInvalid(value) && !isZero(value);
    }

    /** The opposite of {@link #isValidScale(float)}. */
    public static boolean isInvalidScale(float value) {
        return !isValidScale(value);
    }

    // ---- integers

    public static boolean isOdd(int value) {
        return (value & 1) != 0;
    }

    public static boolean isOdd(long value) {
        return (value & 1) != 0;
    }

    public static boolean isEven(int value) {
        return (value & 1) == 0;
    }

    /** value / divisor, rounded up; both are taken as non-negative. */
    public static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /** value rounded up to a multiple of alignment. */
    public static int alignUp(int value, int alignment) {
        return ceilDiv(value, alignment) * alignment;
    }

    /** Same as {@link #alignUp(int, int)}. */
    public static int roundUp(int value, int alignment) {
        return alignUp(value, alignment);
    }

    /** True when a table of length bytes must be padded to a four-byte boundary. */
    public static boolean needsPadding(long length) {
        return (length & 3) != 0;
    }

    // ---- rounding and clamping

    /** a / b, the quotient truncated toward zero (e.g. 301 / 2 = 150). */
    public static int divide(int a, int b) {
        return a / b;
    }

    /** a / b rounded half away from zero (e.g. 301 / 2 = 151). */
    public static int divideRound(int a, int b) {
        return round((double) a / b);
    }

    /**
     * A 16.16 fixed-point value rounded to the nearest whole unit (65536), halves up: e.g.
     * 1.5 (98304) gives 2 (131072).
     */
    public static int snap(int fixed) {
        return Math.floorDiv(fixed + 32768, 65536) * 65536;
    }

    /** Rounds half away from zero. */
    public static int round(float value) {
        return (int) (value < 0 ? -Math.floor(-value + 0.5f) : Math.floor(value + 0.5f));
    }

    /** Rounds half away from zero. */
    public static int round(double value) {
        return (int) (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

    /** Same as {@link #round(double)}. */
    public static int roundToInt(double value) {
        return round(value);
    }

    /** Rounds half away from zero, held to the int range. */
    public static int scaleToInt(double value) {
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return round(value);
    }

    /** Whether the value is a number other than an infinity (not NaN). */
    public static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /** Whether the value is more than zero. */
    public static boolean isPositive(double value) {
        return value > 0.0;
    }

    /** Whether the value is zero or more. */
    public static boolean isPositiveOrNull(double value) {
        return value >= 0.0;
    }

    /** Rounds half away from zero and keeps the result a float. */
    public static float roundFloat(float value) {
        return (float) (value < 0 ? -Math.floor(-value + 0.5f) : Math.floor(value + 0.5f));
    }

    /** Drops the fraction. */
    public static int toInt(double value) {
        return (int) value;
    }

    /** Same as {@link #toInt(double)}. */
    public static int truncate(double value) {
        return (int) value;
    }

    /** Drops the fraction; NaN gives 0 and values out of range give the nearest int. */
    public static int toIntSafe(double value) {
        return (int) value;
    }

    /**
     * Drops the fraction.
     *
     * @throws ArithmeticException when value is NaN or out of the int range
     */
    public static int toIntChecked(double value) {
        if (Double.isNaN(value) || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new ArithmeticException("Arithmetic operation resulted in an overflow.");
        }
        return (int) value;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Same as {@link #clamp(float, float, float)}. */
    public static float clampFloat(float value, float min, float max) {
        return clamp(value, min, max);
    }

    /** Same as {@link #clamp(double, double, double)}. */
    public static double clampDouble(double value, double min, double max) {
        return clamp(value, min, max);
    }

    public static float min4(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static float max4(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public static double square(double value) {
        return value * value;
    }

    // ---- angles

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /** The angle in degrees brought into [0, 360). */
    public static double normalizeAngle(double degrees) {
        double a = degrees % 360.0;
        return a < 0 ? a + 360.0 : a;
    }

    // ---- vectors

    /** A row-major square matrix times a column vector. */
    public static double[] multiply(double[] matrix, double[] vector) {
        int n = vector.length;
        double[] result = new double[n];
        for (int row = 0; row < n; row++) {
            double sum = 0;
            for (int col = 0; col < n; col++) {
                sum += matrix[row * n + col] * vector[col];
            }
            result[row] = sum;
        }
        return result;
    }

    // ---- rectangles

    /** The same rectangle with a negative width or height turned around. */
    public static Rectangle normalize(Rectangle rect) {
        return Rectangle.fromFloats(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    /** A copy of the rectangle with a non-negative width and height (see IntRect.normalize). */
    public static IntRect normalized(IntRect rect) {
        IntRect result = new IntRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        result.normalize();
        return result;
    }

    /** Same as {@link #normalize(Rectangle)}. */
    public static Rectangle boundsOf(Rectangle rect) {
        return normalize(rect);
    }

    /** Same as {@link #normalize(Rectangle)}. */
    public static Rectangle toBounds(Rectangle rect) {
        return normalize(rect);
    }

    /** An Android float rectangle with the same edges. */
    public static android.graphics.RectF toRect(IntRect rect) {
        return new android.graphics.RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    // ---- hash table sizes

    /** The smallest prime that is at least min, and at least 3. */
    public static int getPrime(int min) {
        int candidate = Math.max(min, 3) | 1;
        while (!isPrime(candidate)) {
            candidate += 2;
        }
        return candidate;
    }

    /** Same as {@link #getPrime(int)}. */
    public static int nextPrime(int min) {
        return getPrime(min);
    }

    /** Same as {@link #getPrime(int)}. */
    public static int primeSize(int min) {
        return getPrime(min);
    }

    /** Same as {@link #getPrime(int)}. */
    public static int tableSize(int min) {
        return getPrime(min);
    }

    /** Same as {@link #getPrime(int)}. */
    public static int nextCapacity(int min) {
        return getPrime(min);
    }

    private static boolean isPrime(int candidate) {
        if ((candidate & 1) == 0) {
            return candidate == 2;
        }
        int limit = (int) Math.sqrt(candidate);
        for (int divisor = 3; divisor <= limit; divisor += 2) {
            if (candidate % divisor == 0) {
                return false;
            }
        }
        return true;
    }

    // ---- tolerant ordering

    /** a >= b, or a equal to b within the tolerance. */
    public static boolean isGreaterOrEqual(double a, double b) {
        return a >= b || isNearlyEqual(a, b);
    }

    /** a > b by more than the tolerance. */
    public static boolean isGreater(double a, double b) {
        return a > b && !isNearlyEqual(a, b);
    }

    /** a <= b, or a equal to b within the tolerance. */
    public static boolean isLessOrEqual(double a, double b) {
        return a <= b || isNearlyEqual(a, b);
    }

    /** a >= b, or a equal to b within the tolerance. */
    public static boolean isAtLeast(float a, float b) {
        return a >= b || areEqual(a, b);
    }

    /** a <= b, or a equal to b within the tolerance. */
    public static boolean isAtMost(float a, float b) {
        return a <= b || areEqual(a, b);
    }

    /** Same as {@link #isAtMost(float, float)}: value fits within limit. */
    public static boolean isWithin(float value, float limit) {
        return isAtMost(value, limit);
    }

    /** a < b by more than the tolerance. */
    public static boolean isLessThan(float a, float b) {
        return a < b && !areEqual(a, b);
    }

    /** Zero (within the tolerance) or below. */
    public static boolean isNonPositive(float value) {
        return value <= 0 || isZero(value);
    }

    public static float min(float a, float b, float c) {
        return Math.min(a, Math.min(b, c));
    }

    public static float max(float a, float b, float c) {
        return Math.max(a, Math.max(b, c));
    }

    // ---- markers of values never given

    /** The lowest double, the marker of a size that was never given. */
    public static boolean isMinValue(double value) {
        return value == -Double.MAX_VALUE;
    }

    /** The highest double. */
    public static boolean isMaxValue(double value) {
        return value == Double.MAX_VALUE;
    }

    /** NaN or the lowest double: both mark a value that was never given. */
    public static boolean isUnspecified(double value) {
        return Double.isNaN(value) || isMinValue(value);
    }

    // ---- integer scaling

    /** numerator / denominator rounded half away from zero. */
    public static int divRound(int numerator, int denominator) {
        return round((double) numerator / denominator);
    }

    /** The value as 16.16 fixed point, rounded. */
    public static int toFixed(double value) {
        return round(value * 65536.0);
    }

    /** Pixels at dpi dots per inch in points (72 a inch). */
    public static double pixelsToPoints(int pixels, double dpi) {
        return pixels * 72.0 / dpi;
    }

    // ---- further names of the comparisons above

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean equalsApprox(float a, float b) {
        return areEqual(a, b);
    }

    /** Same as {@link #isAtMost(float, float)}. */
    public static boolean lessOrEqual(float a, float b) {
        return isAtMost(a, b);
    }

    /** Same as {@link #isLessOrEqual(double, double)}. */
    public static boolean lessOrEqual(double a, double b) {
        return isLessOrEqual(a, b);
    }

    /** Same as {@link #isGreaterOrEqual(double, double)}. */
    public static boolean greaterOrEqual(double a, double b) {
        return isGreaterOrEqual(a, b);
    }

    /** Same as {@link #isLessThan(float, float)}. */
    public static boolean lessThan(float a, float b) {
        return isLessThan(a, b);
    }

    /** a > b by more than the tolerance. */
    public static boolean isAbove(float a, float b) {
        return a > b && !areEqual(a, b);
    }

    /** extent is at most limit (within the tolerance). */
    public static boolean fitsWithin(float limit, float extent) {
        return isAtMost(extent, limit);
    }

    /** start <= end (within the tolerance). */
    public static boolean isOrdered(float start, float end) {
        return isAtMost(start, end);
    }

    /** Same as {@link #areEqual(float, float)}. */
    public static boolean isEqualValue(float a, float b) {
        return areEqual(a, b);
    }

    /** Two angles in degrees equal within the tolerance. */
    public static boolean isEqualAngle(float a, float b) {
        return areEqual(a, b);
    }

    /** An angle of zero degrees (within the tolerance). */
    public static boolean isZeroAngle(float angle) {
        return isZero(angle);
    }

    /** a (a float ratio) equal to b within the float tolerance. */
    public static boolean closeTo(float a, double b) {
        return areEqual(a, (float) b);
    }

    /** Exact equality as Double.compare sees it (NaN equals NaN), for equals(). */
    public static boolean doubleEquals(double a, double b) {
        return Double.compare(a, b) == 0;
    }

    /** The value within tolerance of zero. */
    public static boolean isZeroWithin(double value, double tolerance) {
        return Math.abs(value) <= tolerance;
    }

    public static boolean isZeroInt(int value) {
        return value == 0;
    }

    public static boolean isNaN(double value) {
        return Double.isNaN(value);
    }

    /** Same as {@link #isNaN(double)}. */
    public static boolean isNaNValue(double value) {
        return Double.isNaN(value);
    }

    /** A NaN value marks a missing one. */
    public static boolean isMissing(double value) {
        return Double.isNaN(value);
    }

    // ---- units

    /** The power of ten at or below a positive value: 250 gives 2, 0.03 gives -2. */
    public static int floorLog10(double value) {
        return (int) Math.floor(Math.log10(value));
    }

    /** Pixels at dpi dots per inch in inches. */
    public static double pixelsToInches(int pixels, double dpi) {
        return pixels / dpi;
    }

    /** Points (72 an inch) in CSS/SVG pixels (96 an inch): 12 gives 16. */
    public static double convertLength(double points) {
        return points * 96.0 / 72.0;
    }

    /** True when any of the values is not zero (within the tolerance). */
    public static boolean anyNonZero(double... values) {
        for (double value : values) {
            if (!isZero(value)) {
                return true;
            }
        }
        return false;
    }

    /** A count of zero (or less). */
    public static boolean isEmpty(int count) {
        return count <= 0;
    }

    /** A colour channel value rounded and clamped to 0..255. */
    public static int clampRange(double value) {
        return clamp(round(value), 0, 255);
    }

    /** Same as {@link #toDegrees(double)}. */
    public static double radiansToDegrees(double radians) {
        return toDegrees(radians);
    }

    /** The smaller of the two values, rounded to the nearest int (halves to even). */
    public static int minInt(double a, double b) {
        return (int) Math.rint(Math.min(a, b));
    }

    /** Whether the value is at its default of zero (within the tolerance). */
    public static boolean isDefault(double value) {
        return isZero(value);
    }
    /** Whether a and b differ by at most tolerance. */
    public static boolean equalsWithin(double a, double b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** The tolerance for comparing value: 1e-10 relative, and 1e-10 absolute for small values. */
    public static double toleranceFor(double value) {
        return 1e-10 * Math.max(1.0, Math.abs(value));
    }

    /** A bare (unit-less) measure number: whole twips, fractions rounded half away from zero. */
    public static double scaleUnitless(double value) {
        return Math.signum(value) * Math.floor(Math.abs(value) + 0.5);
    }

    /** An image resolution in dots per inch, rounded and clamped to 1..2400. */
    public static int clampResolution(double dpi) {
        return clamp(round(dpi), 1, 2400);
    }

    /** A length in twips converted to points. */
    public static double toPoints(double twips) {
        return twips / 20.0;
    }

    /** The line width in points of a legacy border type code: 0 none, 3 thick, 6 double, others thin. */
    public static double weightFromCode(int typeCode) {
        switch (typeCode) {
            case 0:
                return 0.0;
            case 3:
                return 1.5;
            case 6:
                return 2.25;
            default:
                return 0.75;
        }
    }

    /** A repeated span starts with a break when it has a leading offset in either direction. */
    public static boolean startsBreak(double dx, double dy) {
        return !isZero(dx) || !isZero(dy);
    }

    /** A repeated span ends with a break when it has a trailing extent in either direction. */
    public static boolean endsBreak(double height, double width) {
        return !isZero(height) || !isZero(width);
    }
}
