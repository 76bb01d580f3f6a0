package app.core;

/**
 * A point packed into a long: x as float bits in the low 32 bits, y in the high 32 bits, as
 * {@link FloatPacker#pack(float, float)} lays them out. x is read back with
 * Float.intBitsToFloat((int) point).
 */
public final class PackedPoint {
    private PackedPoint() {
    }

    public static long pack(float x, float y) {
        return FloatPacker.pack(x, y);
    }

    /** Same as {@link #pack(float, float)}. */
    public static long packCoordinates(float x, float y) {
        return pack(x, y);
    }

    /** Same as {@link #pack(float, float)}. */
    public static long toFixed(float x, float y) {
        return pack(x, y);
    }

    public static float getY(long point) {
        return FloatPacker.highFloat(point);
    }

    /** Same as {@link #getY(long)}. */
    public static float unpackY(long point) {
        return getY(point);
    }

    private static float getX(long point) {
        return Float.intBitsToFloat((int) point);
    }

    /** Adds the coordinates of two points. */
    public static long add(long a, long b) {
        return pack(getX(a) + getX(b), getY(a) + getY(b));
    }

    /** Compares the coordinates as floats, so 0.0f and -0.0f are equal. */
    public static boolean equal(long a, long b) {
        return getX(a) == getX(b) && getY(a) == getY(b);
    }

    /** Same as {@link #equal(long, long)}. */
    public static boolean isSame(long a, long b) {
        return equal(a, b);
    }

    /** True when both coordinates are zero (of either sign). */
    public static boolean isZero(long point) {
        return getX(point) == 0f && getY(point) == 0f;
    }

    /** Same as {@link #isZero(long)}. */
    public static boolean isOrigin(long point) {
        return isZero(point);
    }

    /** Same as {@link #isZero(long)}. */
    public static boolean isEmpty(long point) {
        return isZero(point);
    }
}
