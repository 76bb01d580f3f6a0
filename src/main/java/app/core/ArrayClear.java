package app.core;

/**
 * Array helpers for key material and field elements: null-safe copies, content comparison
 * (one of them in constant time), and hashes of whole arrays or of their first words.
 */
public final class ArrayClear
{
    private ArrayClear()
    {
    }

    // ---- copies; a null array copies to null

    public static byte[] copyOf(byte[] data)
    {
        return data == null ? null : data.clone();
    }

    /** Same as {@link #copyOf(byte[])}. */
    public static byte[] copyBytes(byte[] data)
    {
        return copyOf(data);
    }

    public static byte[] copy(byte[] data)
    {
        return copyOf(data);
    }

    public static int[] copy(int[] data)
    {
        return data == null ? null : data.clone();
    }

    public static long[] copy(long[] data)
    {
        return data == null ? null : data.clone();
    }

    /** a followed by b; a null part counts as empty, and two nulls give null. */
    public static byte[] concatenate(byte[] a, byte[] b)
    {
        if (a == null) {
            return copyOf(b);
        }
        if (b == null) {
            return copyOf(a);
        }
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static void fill(byte[] data, byte value)
    {
        java.util.Arrays.fill(data, value);
    }

    // ---- comparison; two nulls are equal, a single null is not

    public static boolean areEqual(byte[] a, byte[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean areEqual(int[] a, int[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean areEqual(long[] a, long[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean areEqual(char[] a, char[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    /** Same as {@link #areEqual(byte[], byte[])}. */
    public static boolean equalsBytes(byte[] a, byte[] b)
    {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(byte[], byte[])}. */
    public static boolean contentEquals(byte[] a, byte[] b)
    {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(int[], int[])}. */
    public static boolean contentEquals(int[] a, int[] b)
    {
        return areEqual(a, b);
    }

    /**
     * Compares without stopping at the first difference, so the time taken does not tell where
     * two MACs differ. Arrays of different lengths are unequal.
     */
    public static boolean equalsConstantTime(byte[] a, byte[] b)
    {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    // ---- hashes; a null array hashes to 0

    public static int hash(byte[] data)
    {
        if (data == null) {
            return 0;
        }
        int h = data.length + 1;
        for (int i = data.length - 1; i >= 0; i--) {
            h = h * 257 ^ data[i];
        }
        return h;
    }

    /** Same as {@link #hash(byte[])}. */
    public static int hashCodeOf(byte[] data)
    {
        return hash(data);
    }

    /** Same as {@link #hash(byte[])}. */
    public static int hashOf(byte[] data)
    {
        return hash(data);
    }

    public static int hash(int[] data)
    {
        return data == null ? 0 : hash(data, data.length);
    }

    /** Same as {@link #hash(int[])}. */
    public static int hashOf(int[] data)
    {
        return hash(data);
    }

    /** Hash of the first len words. */
    public static int hash(int[] data, int len)
    {
        if (data == null) {
            return 0;
        }
        int h = len + 1;
        for (int i = len - 1; i >= 0; i--) {
            h = h * 257 ^ data[i];
        }
        return h;
    }

    /** Same as {@link #hash(int[], int)}. */
    public static int hashOf(int[] data, int len)
    {
        return hash(data, len);
    }

    /** Same as {@link #hash(int[], int)}. */
    public static int hashArray(int[] data, int len)
    {
        return hash(data, len);
    }

    /** Same as {@link #hash(int[], int)}. */
    public static int hashInts(int[] data, int len)
    {
        return hash(data, len);
    }

    /** Hash of the first len words, each folded from its two halves. */
    public static int hash(long[] data, int len)
    {
        if (data == null) {
            return 0;
        }
        int h = len + 1;
        for (int i = len - 1; i >= 0; i--) {
            long v = data[i];
            h = h * 257 ^ (int) v;
            h = h * 257 ^ (int) (v >>> 32);
        }
        return h;
    }

    /** Same as {@link #hash(long[], int)}. */
    public static int hashLongs(long[] data, int len)
    {
        return hash(data, len);
    }

    /** Same as {@link #hash(long[], int)}. */
    public static int hashOf(long[] data, int len)
    {
        return hash(data, len);
    }

    /** Same as {@link #hash(long[], int)}. */
    public static int hashLimbs(long[] data, int len)
    {
        return hash(data, len);
    }

    /** Same as {@link #hash(int[], int)}. */
    public static int hashLimbs(int[] data, int len)
    {
        return hash(data, len);
    }
}
