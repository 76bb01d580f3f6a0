/*
 * Helpers for long values, including splitting a long into two ints and joining two ints back into
 * one.
 */
package app.core;

public final class LongOps {
    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    public static long hashCodeOf(long value) {
        int low = (int) value;
        int high = (int) (value >>> 32);
        return FloatPacker.fromBits(low, high);
    }

    public static boolean isZero(long value) {
        return value == 0L;
    }

    public static long fromInts(int low, int high) {
        // Masking low stops sign extension: low -1 and high 0 give 4294967295, not -1.
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
