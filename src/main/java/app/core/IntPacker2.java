package app.core;

/**
 * Sizes held as two ints in a long (width in the low 32 bits, height in the high 32 bits, as
 * {@link LongOps#fromInts} packs them), and their float form.
 */
final class IntPacker2 {
    private IntPacker2() {
    }

    static long fromInts(int width, int height) {
        return LongOps.fromInts(width, height);
    }

    /** The int-pair size as a float-pair size ({@link PackedSize}). */
    static long pack(long intSize) {
        return PackedSize.pack((int) intSize, (int) (intSize >> 32));
    }
}
