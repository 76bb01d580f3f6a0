package app.core;

/**
 * Byte-order swaps, for reading little-endian data through a big-endian reader and back.
 */
public final class EndianUtils {
    private EndianUtils() {
    }

    public static short swapShort(short value) {
        return Short.reverseBytes(value);
    }

    public static int swapInt(int value) {
        return Integer.reverseBytes(value);
    }

    public static long swapLong(long value) {
        return Long.reverseBytes(value);
    }
}
