package app.core;

/**
 * Bit tests, byte swaps and big-endian assembly of byte groups, for the readers of image and
 * font headers.
 */
public final class FlagMerger {
    private FlagMerger() {
    }

    /** value with the bits of mask set when on is true and cleared when it is false. */
    public static int setBit(int value, int mask, boolean on) {
        return on ? value | mask : value & ~mask;
    }

    /** Same as {@link #setBit(int, int, boolean)}. */
    public static int setFlag(int value, int mask, boolean on) {
        return setBit(value, mask, on);
    }

    /** Same as {@link #setBit(int, int, boolean)}. */
    public static int merge(int value, int mask, boolean on) {
        return setBit(value, mask, on);
    }

    /** Same as {@link #setBit(int, int, boolean)}. */
    public static int mergeFlag(int value, int mask, boolean on) {
        return setBit(value, mask, on);
    }

    /** True when value has a bit of mask set. */
    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    /** The number of set bits. */
    public static int countBits(int value) {
        return Integer.bitCount(value);
    }

    /** The two bytes of value swapped. */
    public static short swapShort(short value) {
        return Short.reverseBytes(value);
    }

    /** The four bytes of value reversed. */
    public static int swapInt(int value) {
        return Integer.reverseBytes(value);
    }

    /** A big-endian short read as little-endian: its two bytes swapped. */
    public static short widenShort(short value) {
        return Short.reverseBytes(value);
    }

    /** Same as {@link #widenShort(short)}. */
    public static short normalizeShort(short value) {
        return Short.reverseBytes(value);
    }

    /** Two bytes, most significant first. */
    public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF));
    }

    /** Same as {@link #bytesToShort(byte[])}; the caller reads the result as unsigned. */
    public static short bytesToUnsignedShort(byte[] bytes) {
        return bytesToShort(bytes);
    }

    /** Four bytes, most significant first. */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }

    /** Same as {@link #bytesToInt(byte[])}; the caller reads the result as unsigned. */
    public static int bytesToUnsignedInt(byte[] bytes) {
        return bytesToInt(bytes);
    }

    /** Eight bytes, most significant first. */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }
}
