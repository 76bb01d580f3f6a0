/*
 * Static helpers for arrays of any component type: copying with element conversion, resizing
 * through an accessor, iterating, zeroing ranges, searching, reversing, sorting and hex dumping.
 * Primitive arrays share no supertype but Object, so the generic methods test the runtime array
 * class and branch to a typed copy, fill or loop for each case. hexDump splits its range into
 * lines of up to 16 bytes and builds each one from the private toHex and toAsciiText. The class
 * keeps no state, so calls are independent, and the mutators work in place on the caller's array.
 */
package app.core;

import java.lang.reflect.Array;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class ArrayUtils {

  /**
   * Copies length elements, converting each one to the destination's component type when the two
   * array classes differ.
   */
  public static void arrayCopyConverting(Object source, int sourceIndex,
          Object destination, int destIndex, int length) {
    // Identical array classes need no conversion, so System.arraycopy handles them with its own
    // bounds and overlap rules.
    if (source.getClass().equals(destination.getClass())) {
      System.arraycopy(source, sourceIndex, destination, destIndex, length);
      return;
    }

    // Each branch reads through java.lang.reflect.Array, whose typed getters allow only widening:
    // a short[] source copies into an int[], but a long[] source into an int[] throws
    // IllegalArgumentException.
    if (destination instanceof int[]) {
      for (int loop = 0; loop < length; loop++) {
        ((int[]) destination)[destIndex + loop] = Array
                .getInt(source, sourceIndex + loop);
      }
    } else if (destination instanceof Object[]) {
      // An Object[] destination receives boxed values from Array.get, so an int[] source yields
      // Integer elements.
      for (int loop = 0; loop < length; loop++) {
        ((Object[]) destination)[destIndex + loop] = Array.get(source,
                sourceIndex + loop);
      }
    }

    else if (destination instanceof byte[]) {
      for (int loop = 0; loop < length; loop++) {
        ((byte[]) destination)[destIndex + loop] = Array.getByte(source,
                sourceIndex + loop);
      }
    } else if (destination instanceof char[]) {
      for (int loop = 0; loop < length; loop++) {
        ((char[]) destination)[destIndex + loop] = Array.getChar(source,
                sourceIndex + loop);
      }
    } else if (destination instanceof short[]) {
      for (int loop = 0; loop < length; loop++) {
        ((short[]) destination)[destIndex + loop] = Array.getShort(source,
                sourceIndex + loop);
      }
    } else if (destination instanceof long[]) {
      for (int loop = 0; loop < length; loop++) {
        ((long[]) destination)[destIndex + loop] = Array.getLong(source,
                sourceIndex + loop);
      }
    } else if (destination instanceof float[]) {
      for (int loop = 0; loop < length; loop++) {
        ((float[]) destination)[destIndex + loop] = Array.getFloat(source,
                sourceIndex + loop);
      }
    } else if (destination instanceof double[]) {
      for (int loop = 0; loop < length; loop++) {
        ((double[]) destination)[destIndex + loop] = Array.getDouble(source,
                sourceIndex + loop);
      }
    } else {
      // A boolean[] destination, or a destination that is not an array, ends up here.
      throw new ArrayStoreException("Not found type: " + destination.getClass().toString());
    }
  }

  /**
   * Replaces the array held by the accessor with a copy of newLength elements; a longer copy is
   * padded with zero, false or null, and a shorter one truncates.
   */
  public static <T> void arrayResize(ArrayAccessor<T> accessor, int newLength) {
    Object array = accessor.get();

    // A missing or non-array value is left untouched rather than reported.
    if (array == null || !array.getClass().isArray()) {
      return;
    }

    if (array instanceof int[]) {
      accessor.set((T) Arrays.copyOf((int[]) array, newLength));
    } else if (array instanceof byte[]) {
      accessor.set((T) Arrays.copyOf((byte[]) array, newLength));
    } else if (array instanceof short[]) {
      accessor.set((T) Arrays.copyOf((short[]) array, newLength));
    } else if (array instanceof boolean[]) {
      accessor.set((T) Arrays.copyOf((boolean[]) array, newLength));
    } else if (array instanceof long[]) {
      accessor.set((T) Arrays.copyOf((long[]) array, newLength));
    } else if (array instanceof double[]) {
      accessor.set((T) Arrays.copyOf((double[]) array, newLength));
    } else if (array instanceof float[]) {
      accessor.set((T) Arrays.copyOf((float[]) array, newLength));
    } else if (array instanceof char[]) {
      accessor.set((T) Arrays.copyOf((char[]) array, newLength));
    } else {
      // Every primitive type has a branch above, so only object arrays arrive here, and
      // Arrays.copyOf keeps their runtime component type.
      accessor.set((T) Arrays.copyOf((Object[]) array, newLength));
    }
  }

  /**
   * Returns a read-only iterator over the live array, so later element changes are seen, but the
   * length is fixed when the iterator is built.
   */
  @SuppressWarnings("unchecked")
  public static <T> Iterator<T> arrayIterator(final Object[] array) {
    return new Iterator<T>() {
      final int length = array.length;

      @Override
      public boolean hasNext() {
        return index < length;
      }

      int index;

      @Override
      public T next() {
        try {
          // Running past the end turns the bounds error into the NoSuchElementException that the
          // Iterator contract requires.
          return (T) array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
          throw new NoSuchElementException();
        }
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Zeroes the len bytes starting at index; Arrays.fill throws for a negative len or a range that
   * runs past the array.
   */
  public static void clearBytes(final byte[] arrays, int index, int len) {
    Arrays.fill(arrays, 0 + index, index + len, (byte) 0);
  }

  /**
   * Unlike the other clear methods, this one always starts at element 0.
   */
  public static void clearDoubles(double[] arrays, int len) {
    Arrays.fill(arrays, 0, 0 + len, 0d);
  }

  public static void clearInts(int[] arrays, int index, int len) {
    Arrays.fill(arrays, 0 + index, index + len, 0);
  }

  public static void clearLongs(long[] arrays, int index, int len) {
    Arrays.fill(arrays, 0 + index, index + len, 0L);
  }

  /** Same as {@link #clearObjects(Object[], int)}: sets the first len elements to null. */
  public static void clear(Object[] arrays, int len) {
    clearObjects(arrays, len);
  }

  /**
   * Nulls the first len elements, dropping the array's references to them.
   */
  public static void clearObjects(Object[] arrays, int len) {
    Arrays.fill(arrays, 0, 0 + len, null);
  }

  /**
   * When destinationStart is negative, the elements that would land before index 0 are skipped:
   * for sourceStart 5, destinationStart -2 and len 10, it copies eight elements from source index
   * 7 into destination index 0.
   */
  public static void copyWithOffset(Object arrays, int sourceStart,
          Object destinationArray, final int destinationStart, int len) {

    if (destinationStart < 0) {
      System.arraycopy(arrays, sourceStart - destinationStart, destinationArray, 0, len
              + destinationStart);
    } else {
      System.arraycopy(
              arrays, sourceStart, destinationArray, destinationStart, len);
    }
  }

  /**
   * Has the same effect as clearBytes.
   */
  public static void fillZeroBytes(byte[] arrays, int index, int len) {
    Arrays.fill(arrays, 0 + index, index + len, (byte) 0);
  }

  /**
   * Renders the bytes from start up to end as lines of hex values, a separator and the same bytes
   * as text; start 0 and end 20 give a 16-byte line and then a 4-byte line, and an empty or
   * inverted range gives an empty string.
   */
  public static String hexDump(byte[] input, int start, int end) {
    StringBuilder builder = new StringBuilder();

    int len = end - start;
    int loop = start;

    int lineLen = 16;
    while (loop < end) {

      // Only the last line is shortened, so no byte at or past end is read.
      if (loop + lineLen > end) {
        lineLen = end - loop;
      }

      builder.append(toHex(input, loop, lineLen));
      builder.append(" | ");
      builder.append(toAsciiText(input, loop, lineLen));
      builder.append("\n");

      loop += lineLen;

    }
    return builder.toString();
  }

  /**
   * Returns the first index in [startIndex, startIndex + count) that holds value, or -1;
   * startIndex may equal the array length only with count 0, which searches nothing.
   */
  public static int indexOfByte(byte[] array, byte value,
          int startIndex, int count) {

    Objects.requireNonNull(array, "array");
    if (startIndex < 0 || startIndex > array.length) {
      throw new IllegalArgumentException("startIndex");
    }

    int maxIndex = startIndex + count;

    if (count < 0 || maxIndex > array.length) {
      throw new IllegalArgumentException("count");
    }

    for (int index = startIndex; index < maxIndex; index++) {
      if (value == array[index]) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Uses the same bounds rules as indexOfByte.
   */
  public static int indexOfChar(char[] array, char ch,
          int startIndex, int count) {

    Objects.requireNonNull(array, "array");
    if (startIndex < 0 || startIndex > array.length) {
      throw new IllegalArgumentException("startIndex");
    }

    int maxIndex = startIndex + count;

    if (count < 0 || maxIndex > array.length) {
      throw new IllegalArgumentException("count");
    }

    for (int index = startIndex; index < maxIndex; index++) {
      if (ch == array[index]) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Uses the same bounds rules as indexOfByte.
   */
  public static int indexOfInt(int[] array, int ch, int startIndex,
          int count) {

    Objects.requireNonNull(array, "array");
    if (startIndex < 0 || startIndex > array.length) {
      throw new IllegalArgumentException("startIndex");
    }

    int maxIndex = startIndex + count;

    if (count < 0 || maxIndex > array.length) {
      throw new IllegalArgumentException("count");
    }

    for (int index = startIndex; index < maxIndex; index++) {
      if (ch == array[index]) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Always searches the first count elements from index 0, matching a null target by identity and
   * any other target with equals, so no method is ever called on null.
   */
  public static int indexOfObject(Object[] array, Object obj,
          int count) {

    Objects.requireNonNull(array, "array");
    if (array.length < 0) {
      throw new IllegalArgumentException("startIndex");
    }

    int maxIndex = 0 + count;

    if (count < 0 || maxIndex > array.length) {
      throw new IllegalArgumentException("count");
    }

    if (obj == null) {

      for (int index = 0; index < maxIndex; index++) {
        if (array[index] == null) {
          return index;
        }
      }

    } else {

      for (int index = 0; index < maxIndex; index++) {
        if (obj.equals(array[index])) {
          return index;
        }
      }

    }

    return -1;
  }

  /**
   * Wraps an array or a single value as an Iterable: Object arrays are iterated in place, while a
   * primitive array is boxed into a fresh list on each iterator() call, so that iterator shows the
   * array as it was at that moment.
   */
  public static <T> Iterable<T> iterableOf(final Object list) {
    return new Iterable<T>() {
      @SuppressWarnings("unchecked")
      @Override
      public Iterator<T> iterator() {
        if (list instanceof Object[]) {
          return arrayIterator((Object[]) list);
        } else if (list instanceof int[]) {
          List<Integer> array = new ArrayList<>();
          for (int item : (int[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof byte[]) {
          List<Byte> array = new ArrayList<>();
          for (byte item : (byte[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof char[]) {
          List<Character> array = new ArrayList<>();
          for (char item : (char[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof short[]) {
          List<Short> array = new ArrayList<>();
          for (short item : (short[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof long[]) {
          List<Long> array = new ArrayList<>();
          for (long item : (long[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof float[]) {
          List<Float> array = new ArrayList<>();
          for (float item : (float[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof double[]) {
          List<Double> array = new ArrayList<>();
          for (double item : (double[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else if (list instanceof boolean[]) {
          List<Boolean> array = new ArrayList<>();
          for (boolean item : (boolean[]) list) {
            array.add(item);
          }
          return (Iterator<T>) array.iterator();
        } else {
          // a non-array value is iterated as a single element
          return varargsIterator((T) list);
        }
      }
    };

  }

  @SafeVarargs
  public static <T> Iterator<T> varargsIterator(final T... array) {
    return new Iterator<T>() {
      final int length = array.length;

      @Override
      public boolean hasNext() {
        return index < length;
      }

      int index;

      @Override
      public T next() {
        try {
          return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
          throw new NoSuchElementException();
        }
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Reverses the whole array by passing its full length to reverseObjects.
   */
  public static void reverseAll(Object[] array) {
    reverseObjects(array, array.length);
  }

  /**
   * Reverses the first length chars in place by swapping from both ends toward the middle; a bad
   * length throws IndexOutOfBoundsException here, whereas the float and object versions throw
   * IllegalArgumentException.
   */
  public static void reverseChars(char[] array, int length) {
    Objects.requireNonNull(array, "array");
    if (length < 0) {
      throw new IndexOutOfBoundsException("length");
    }

    if (array.length - 0 < length) {
      throw new IndexOutOfBoundsException("length");
    }

    int start = 0;
    int end = 0 + length - 1;
    // With an odd length the middle element is left alone, and a length of 0 or 1 leaves end no
    // greater than start, so nothing is swapped.
    while (start < end) {

      char tmp = array[start];
      array[start] = array[end];
      array[end] = tmp;

      start++;
      end--;
    }
  }

  public static void reverseBytes(byte[] array) {
    reverseBytesRange(array, 0, array.length);
  }

  /**
   * Reverses len bytes from start: for start 2 and len 4 it swaps indexes 2 and 5, then 3 and 4.
   */
  public static void reverseBytesRange(byte[] array,
          int start, int len) {
    Objects.requireNonNull(array, "array");
    if (start < 0 || len < 0) {
      throw new IllegalArgumentException(start < 0 ? "index" : "length");
    }

    // With start already known to be non-negative, this subtraction cannot overflow, whereas start
    // + len could.
    if (array.length - start < len) {
      throw new IndexOutOfBoundsException("length");
    }

    int end = start + len - 1;
    while (start < end) {

      byte tmp = array[start];
      array[start] = array[end];
      array[end] = tmp;

      start++;
      end--;
    }

  }

  /**
   * Performs the same prefix reversal as reverseChars but throws IllegalArgumentException for a
   * bad length.
   */
  public static void reverseFloats(float[] array, int length) {
    Objects.requireNonNull(array, "array");
    if (length < 0) {
      throw new IllegalArgumentException("length");
    }

    if (array.length - 0 < length) {
      throw new IllegalArgumentException("length");
    }

    int start = 0;
    int end = 0 + length - 1;
    while (start < end) {

      float tmp = array[start];
      array[start] = array[end];
      array[end] = tmp;

      start++;
      end--;
    }
  }

  /**
   * Reverses the len ints beginning at start and leaves the rest of the array unchanged.
   */
  public static void reverseIntRange(int[] array,
          int start, int len) {

    Objects.requireNonNull(array, "array");
    if (len < 0) {
      throw new IllegalArgumentException("length");
    }

    if (array.length - start < len) {
      throw new IllegalArgumentException("length");
    }

    // Swaps inward from index start across len elements.
    int index = start;
    int end = start + len - 1;
    while (index < end) {

      int tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;

      index++;
      end--;
    }

  }

  /**
   * Validates like reverseBytesRange, but throws IllegalArgumentException when the range runs past
   * the end.
   */
  public static void reverseLongs(long[] array, int start,
          int len) {

    Objects.requireNonNull(array, "array");
    if (start < 0 || len < 0) {
      throw new IllegalArgumentException(start < 0 ? "index" : "length");
    }

    if (array.length - start < len) {
      throw new IllegalArgumentException("length");
    }

    int end = start + len - 1;
    while (start < end) {

      long tmp = array[start];
      array[start] = array[end];
      array[end] = tmp;

      start++;
      end--;
    }

  }

  /**
   * Reverses the first count elements in place; reverseAll passes the full length.
   */
  public static void reverseObjects(Object[] array, int count) {
    Objects.requireNonNull(array, "array");
    if (count < 0) {
      throw new IllegalArgumentException("length");
    }

    if (array.length - 0 < count) {
      throw new IllegalArgumentException("length");
    }

    int start = 0;
    int end = 0 + count - 1;
    while (start < end) {

      Object tmp = array[start];
      array[start] = array[end];
      array[end] = tmp;

      start++;
      end--;
    }
  }

  /**
   * Sorts the first len values in ascending numeric order; Arrays.sort puts -0.0 before 0.0 and
   * NaN values last.
   */
  public static void sortDoubles(double[] array, int count,
          int len) {
    Arrays.sort(array, 0, 0 + len);
  }

  public static void sortInts(int[] array, int count, int len) {
    Arrays.sort(array, 0, 0 + len);
  }

  /**
   * Sorts len elements from index by natural ordering, so they must be mutually Comparable or
   * Arrays.sort throws ClassCastException; equal elements keep their order.
   */
  public static void sortObjects(Object[] array, int index,
          int len) {
    Arrays.sort(array, index, index + len);
  }

  /**
   * Sorts the strings using the shared collator.
   */
  public static void sortStrings(String[] array) {
    // The collator is fetched once before sorting, so every comparison in this call uses the same
    // instance.
    final Collator collator = Collation.getCollator();
    Arrays.sort(array, new Comparator<String>() {

      private int compareStrings(String o1, String o2) {
        return collator.compare(o1, o2);
      }

      @Override
      public final int compare(String o1, String o2) {
        return compareStrings(o1, o2);
      }

    });
  }

  /**
   * Bytes are cast straight to char, so negative bytes sign-extend to values above 127 before the
   * tests; ISO control characters become 0x2E, and other values above 127 are shifted by a fixed
   * offset.
   */
  private static String toAsciiText(byte[] bytes, int index, int len) {
    StringBuilder builder = new StringBuilder();
    while (len > 0) {
      char ch = (char) bytes[index];
      if (Character.isISOControl(ch)) {
        ch = 0x2E;
      } else {

        if (ch > 127) {
          ch += 0x490; // allow unicode chars
        }

      }
      builder.append(ch);

      index++;
      len--;
    }
    return builder.toString();
  }

  /**
   * Appends each byte through TextUtil.toHexByte followed by a space, so the hex part ends with a
   * space before the separator that hexDump adds.
   */
  private static String toHex(byte[] bytes, int index, int len) {
    StringBuilder builder = new StringBuilder();
    while (len > 0) {
      builder.append(TextUtil.toHexByte(bytes[index]));
      builder.append(" ");
      index++;
      len--;
    }
    return builder.toString();
  }


    /** Copies length bytes of source from sourceIndex into target from targetIndex. */
    public static void copy(byte[] source, int sourceIndex, byte[] target, int targetIndex, int length) {
        System.arraycopy(source, sourceIndex, target, targetIndex, length);
    }
}
