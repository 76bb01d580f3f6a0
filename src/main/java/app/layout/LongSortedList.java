/*
 * Keeps longs in ascending order in a growable array without duplicates. add binary-searches the
 * filled part, shifts the tail up one slot and writes the value. When the array is full, it copies
 * into a new one of twice the size, leaving the gap at the insert point. A negative result means
 * the value was already present and nothing changed.
 */
package app.layout;

import java.util.Arrays;

class LongSortedList {
    private long[] values;
    private int size;

    public LongSortedList(final int initialCapacity) {
        this.values = new long[initialCapacity];
    }

    public int getSize() {
        return this.size;
    }

    /** Same as getSize() (ChunkNeighborUpdater's spelling). */
    public int size() {
        return this.size;
    }

    public int add(final long value) {
        return this.insertSorted(value, 0, this.size);
    }

    // Returns a negative number when the value is already present
    public int insertSorted(final long value, int start, final int length) {
        // A length of 0 skips the search and inserts at start as given, without checking order.
        if (length != 0) {
            if (start >= this.size) {
                // A start at or past size appends without comparing, so the caller must keep the
                // order.
                start = this.size;
            }
            else {
                // binarySearch returns -(insertion point) - 1 for a missing value, so negating it
                // gives the slot. For [2,5,9], adding 7 gives -3, then 2; adding 5 gives 1, then
                // -2, which marks a duplicate. A negative length searches to the end.
                start = -Arrays.binarySearch(this.values, start, ((length < 0) ? (this.size - start) : length) + start, value) - 1;
            }
        }
        if (start < 0) {
            return start;
        }
        if (start == this.size) {
            if (this.values.length == this.size) {
                // Doubling needs a capacity of at least 1, since doubling 0 stays 0.
                final long[] values = new long[this.size << 1];
                System.arraycopy(this.values, 0, values, 0, this.size);
                this.values = values;
            }
        }
        else if (this.values.length == this.size) {
            final long[] values2 = new long[this.size << 1];
            if (start > 0) {
                System.arraycopy(this.values, 0, values2, 0, start);
            }
            System.arraycopy(this.values, start, values2, start + 1, this.size - start);
            this.values = values2;
        }
        else {
            System.arraycopy(this.values, start, this.values, start + 1, this.size - start);
        }
        this.values[start] = value;
        ++this.size;
        return start;
    }

    public long get(final int index) {
        return this.values[index];
    }

    void clear() {
        // Only the count is reset; the array and its capacity are reused.
        this.size = 0;
    }
}
