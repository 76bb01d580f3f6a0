package app.core;

import java.util.Arrays;

/**
 * A growable list of ints kept in one array; indexes run from 0 to size() - 1.
 */
public class IntList {
    private int[] items;
    private int count;

    public IntList() {
        this(4);
    }

    /** An empty list with room for capacity values before it grows. */
    public IntList(int capacity) {
        this.items = new int[Math.max(capacity, 1)];
    }

    /** A list holding the given values in order (the array is copied). */
    public IntList(int[] values) {
        this.items = Arrays.copyOf(values, Math.max(values.length, 1));
        this.count = values.length;
    }

    public static IntList create() {
        return new IntList();
    }

    public final int size() {
        return count;
    }

    public final int get(int index) {
        checkIndex(index);
        return items[index];
    }

    public final void set(int index, int value) {
        checkIndex(index);
        items[index] = value;
    }

    public final void add(int value) {
        if (count == items.length) {
            items = Arrays.copyOf(items, count * 2);
        }
        items[count++] = value;
    }

    /** Inserts value at index (0 to size), moving the values from index on up by one. */
    public final void insert(int index, int value) {
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + count);
        }
        if (count == items.length) {
            items = Arrays.copyOf(items, count * 2);
        }
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = value;
        count++;
    }

    public final boolean contains(int value) {
        for (int i = 0; i < count; i++) {
            if (items[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** The index of the first occurrence of value, or -1. */
    public final int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (items[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final void removeAt(int index) {
        checkIndex(index);
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        count--;
    }

    public final void clear() {
        count = 0;
    }

    /** Removes n values from index on. */
    public final void removeRange(int index, int n) {
        if (index < 0 || n < 0 || index + n > count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + n + ", size " + count);
        }
        System.arraycopy(items, index + n, items, index, count - index - n);
        count -= n;
    }

    /** The values as a new array. */
    public final int[] toArray() {
        return Arrays.copyOf(items, count);
    }

    /** Appends the values of other. */
    public final void addAll(IntList other) {
        for (int i = 0; i < other.size(); i++) {
            add(other.get(i));
        }
    }

    /** Sorts the values in ascending order. */
    public final void sort() {
        Arrays.sort(items, 0, count);
    }

    /** Reverses the order of the values in place. */
    public final void reverse() {
        for (int i = 0, j = count - 1; i < j; i++, j--) {
            int t = items[i];
            items[i] = items[j];
            items[j] = t;
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index was out of range. Must be non-negative and less than the size of the collection.");
        }
    }
}
