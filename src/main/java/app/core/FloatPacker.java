package app.core;

public final class FloatPacker {
    public static long pack(float private_, float public_) {
        int privW = Float.floatToRawIntBits(private_);
        // public_ fills the high 32 bits and private_ the low 32. The mask stops sign extension of
        // the low word.
        long packed = ((long) Float.floatToRawIntBits(public_) << 32) | (privW & 0xffffffffL);
        return packed;
    }

    /**
     * True only when both floats are +0.0f; -0.0f sets a sign bit.
     */
    public static boolean isZero(long value) {
        return value == 0L;
    }

    /** low in the low 32 bits and high in the high 32 bits, as they stand. */
    public static long fromBits(int low, int high) {
        return ((long) high << 32) | (low & 0xffffffffL);
    }

    public static float highFloat(long packed) {
        return Float.intBitsToFloat((int)(packed >>> 32));
    }

    /** Same as {@link #highFloat(long)}: the height of a packed size. */
    public static float getHeight(long packed) {
        return highFloat(packed);
    }

    /** Same as {@link #highFloat(long)}. */
    public static float getHigh(long packed) {
        return highFloat(packed);
    }

    /** Same as {@link #highFloat(long)}. */
    public static float unpackHigh(long packed) {
        return highFloat(packed);
    }

    /** Same as {@link #highFloat(long)}. */
    public static float unpackY(long packed) {
        return highFloat(packed);
    }

    /** Same as {@link #highFloat(long)}. */
    public static float unpackSecond(long packed) {
        return highFloat(packed);
    }

    /** Same as {@link #highFloat(long)}. */
    public static float highAsFloat(long packed) {
        return highFloat(packed);
    }

    public static boolean isZeroBits(long packed) {
        return packed == 0L;
    }

    /** Same as {@link #highFloat(long)}. */
    public static float highDecodeSigned(long packed) {
        return highFloat(packed);
    }
}
