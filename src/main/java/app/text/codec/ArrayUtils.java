/*
 * Thin static wrappers over java.util.Arrays and java.lang.reflect.Array for filling index ranges,
 * comparing byte arrays and measuring nested array dimensions.
 */
package app.text.codec;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {
    /**
     * Follows element 0 down rank levels and returns that array's length: for an int[3][5], rank 0
     * gives 3 and rank 1 gives 5. An empty array above the requested rank makes Array.get throw an
     * index exception.
     */
    public static int getLength(Object array, int rank) {
        if (rank == 0) {
            return Array.getLength(array);
        }
        return getLength(Array.get(array, 0), rank - 1);
    }

    public static void fillBytes(byte[] arr, int fromIndex, int toIndex, byte val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    public static void fillChars(char[] arr, int fromIndex, int toIndex, char val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    public static void fillDoubles(double[] arr, int fromIndex, int toIndex, double val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    public static void fillInts(int[] arr, int fromIndex, int toIndex, int val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    public static void fillObjects(Object[] arr, int fromIndex, int toIndex, Object val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    public static void fillBooleans(boolean[] arr, int fromIndex, int toIndex, boolean val) {
        Arrays.fill(arr, fromIndex, toIndex, val);
    }

    /**
     * True when both are null or both hold the same bytes in the same order.
     */
    public static boolean equalBytes(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }
}
