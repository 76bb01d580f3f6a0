package app.layout;

import java.util.Arrays;

/**
 * A growable list of long values that also serves as a first-in first-out queue: add and enqueue
 * append, poll takes from the front. Ranges are given as a start index and a count.
 */
class LongQueue {

    private long[] values;
    private int head;
    private int count;

    LongQueue(int capacity) {
        this.values = new long[Math.max(capacity, 1)];
    }

    int size() {
        return this.count;
    }

    /**
     * The values from index 0 to size() - 1 start at index 0 of the returned array; later slots
     * are unused.
     */
    long[] backingArray() {
        compact();
        return this.values;
    }

    long get(int index) {
        checkIndex(index);
        return this.values[this.head + index];
    }

    void set(int index, long value) {
        checkIndex(index);
        this.values[this.head + index] = value;
    }

    void add(long value) {
        ensureRoom(1);
        this.values[this.head + this.count++] = value;
    }

    void enqueue(long value) {
        add(value);
    }

    void addAll(long[] src, int offset, int length) {
        ensureRoom(length);
        System.arraycopy(src, offset, this.values, this.head + this.count, length);
        this.count += length;
    }

    /**
     * Puts value at index; the values from there on move up by one.
     */
    void insert(long value, int index) {
        if (index < 0 || index > this.count) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + this.count);
        }
        ensureRoom(1);
        int at = this.head + index;
        System.arraycopy(this.values, at, this.values, at + 1, this.count - index);
        this.values[at] = value;
        this.count++;
    }

    /**
     * Removes and returns the first value.
     */
    long poll() {
        if (this.count == 0) {
            throw new IllegalStateException("queue is empty");
        }
        long value = this.values[this.head++];
        if (--this.count == 0) {
            this.head = 0;
        }
        return value;
    }

    /**
     * Removes length values from start on.
     */
    void removeRange(int start, int length) {
        if (start < 0 || length < 0 || start + length > this.count) {
            throw new IndexOutOfBoundsException("range " + start + "+" + length + ", size " + this.count);
        }
        int at = this.head + start;
        System.arraycopy(this.values, at + length, this.values, at, this.count - start - length);
        this.count -= length;
    }

    /**
     * Returns length values from start on as a new array.
     */
    long[] copyRange(int start, int length) {
        if (start < 0 || length < 0 || start + length > this.count) {
            throw new IndexOutOfBoundsException("range " + start + "+" + length + ", size " + this.count);
        }
        return Arrays.copyOfRange(this.values, this.head + start, this.head + start + length);
    }

    long[] toArray() {
        return Arrays.copyOfRange(this.values, this.head, this.head + this.count);
    }

    /**
     * Sorts the values from start on in ascending order and, unless keepDuplicates, keeps one of
     * each run of equal values; the values before start stay as they are.
     */
    void trim(int start, boolean keepDuplicates) {
        int from = this.head + start;
        int to = this.head + this.count;
        Arrays.sort(this.values, from, to);
        if (keepDuplicates || to - from < 2) {
            return;
        }
        int w = from + 1;
        for (int r = from + 1; r < to; r++) {
            if (this.values[r] != this.values[w - 1]) {
                this.values[w++] = this.values[r];
            }
        }
        this.count = w - this.head;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + this.count);
        }
    }

    private void compact() {
        if (this.head > 0) {
            System.arraycopy(this.values, this.head, this.values, 0, this.count);
            this.head = 0;
        }
    }

    private void ensureRoom(int extra) {
        compact();
        if (this.count + extra > this.values.length) {
            this.values = Arrays.copyOf(this.values, Math.max(this.values.length * 2, this.count + extra));
        }
    }
}
