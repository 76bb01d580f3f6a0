package app.core;

/**
 * A size packed into a long the way {@link PackedPoint} packs a point: the width as float bits
 * in the low 32 bits, the height in the high 32 bits.
 */
public final class PackedSize {
    private PackedSize() {
    }

    public static long pack(float width, float height) {
        return FloatPacker.pack(width, height);
    }

    public static float getWidth(long size) {
        return Float.intBitsToFloat((int) size);
    }

    public static float getHeight(long size) {
        return FloatPacker.highFloat(size);
    }

    /** A size already packed into a long (e.g. 0L, the empty size) taken as it is. */
    public static long fromLong(long size) {
        return size;
    }
}
