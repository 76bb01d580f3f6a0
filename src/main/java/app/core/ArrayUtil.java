package app.core;

import java.lang.reflect.Array;

/**
 * Array helpers of the collections: copies between arrays, clearing a leading range, and a
 * linear search.
 */
public final class ArrayUtil
{
    private ArrayUtil()
    {
    }

    /**
     * Copies length elements from src at srcIndex to dst at dstIndex. Arrays of the same element
     * type are copied directly; otherwise each element is converted to the destination's
     * primitive type (int to long, float to double and the like).
     */
    public static void arrayCopyConverting(Object src, int srcIndex, Object dst, int dstIndex, int length)
    {
        Class<?> from = src.getClass().getComponentType();
        Class<?> to = dst.getClass().getComponentType();
        if (from == to || !to.isPrimitive()) {
            System.arraycopy(src, srcIndex, dst, dstIndex, length);
            return;
        }
        // Different element types mean different arrays, so the ranges cannot overlap.
        for (int i = 0; i < length; i++) {
            Object value = Array.get(src, srcIndex + i);
            Number n = value instanceof Character ? Integer.valueOf((Character) value) : (Number) value;
            if (to == long.class) {
                Array.setLong(dst, dstIndex + i, n.longValue());
            } else if (to == int.class) {
                Array.setInt(dst, dstIndex + i, n.intValue());
            } else if (to == double.class) {
                Array.setDouble(dst, dstIndex + i, n.doubleValue());
            } else if (to == float.class) {
                Array.setFloat(dst, dstIndex + i, n.floatValue());
            } else if (to == short.class) {
                Array.setShort(dst, dstIndex + i, n.shortValue());
            } else if (to == byte.class) {
                Array.setByte(dst, dstIndex + i, n.byteValue());
            } else if (to == char.class) {
                Array.setChar(dst, dstIndex + i, (char) n.intValue());
            } else {
                throw new ClassCastException("At least one element in the source array could not be cast down to the destination array type.");
            }
        }
    }

    /** Sets count ints from index to zero. */
    public static void clearInts(int[] array, int index, int count)
    {
        java.util.Arrays.fill(array, index, index + count, 0);
    }

    /** Sets the first count doubles to zero. */
    public static void clearDoubles(double[] array, int count)
    {
        java.util.Arrays.fill(array, 0, count, 0.0);
    }

    /** The index of the first of the first count items that equals value, or -1. */
    public static <T> int indexOf(T[] array, T value, int count)
    {
        for (int i = 0; i < count; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Reverses the characters in place. */
    public static void reverse(char[] array)
    {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            char t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }
}
