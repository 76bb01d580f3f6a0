/*
 * A growable list of doubles. items holds the values in its first count slots, ensureCapacity
 * grows the array by doubling, and vacated slots are overwritten with sentinel. Reads and removals
 * check the index against count, not against the array length.
 */
package app.core;

public class DoubleList {
    private static double[] emptyArray;
    private int count;
    private double[] items = DoubleList.emptyArray;
    private static double sentinel;

    /**
     * Capacity goes from 0 to 4, then doubles; if doubling is still short, min is used. Example:
     * length 4 and min 5 give 8.
     */
    private void ensureCapacity(int min) {
        if (this.items.length < min) {
            int newCapacity = this.items.length == 0 ? 4 : this.items.length * 2;
            if (newCapacity < min)
                newCapacity = min;

            this.resize(newCapacity);
        }
    }

    /**
     * Refuses a capacity below count; a capacity of 0 shares the static empty array instead of
     * allocating.
     */
    private void resize(int value) {
        if (value != this.items.length) {
            Preconditions.requireNonNegative(value, "value");
            if (value < this.count) {
                throw new IllegalArgumentException(
                        "The specified capacity is less than the current size.\r\nParameter name: value");
            }

            if (value > 0) {
                double[] newItems = new double[value];
                if (this.count > 0) {
                    ArrayUtils.arrayCopyConverting(this.items, 0, newItems, 0, this.count);
                }

                this.items = newItems;
            } else {
                this.items = DoubleList.emptyArray;
            }
        }
    }

    private void checkRange(int index, int count) {
        Preconditions.requireNonNegative(index, "index");
        Preconditions.requireNonNegative(count, "count");
        if (index + count > this.count) {
            throw new IllegalArgumentException("The given index or/and count specify an invalid offset length.");
        }
    }

    /**
     * Fills the first i slots with sentinel, which is never assigned and so stays 0.0. It then
     * sets count to 0 whatever i was; clear passes count.
     */
    private void clearPrefix(int i) {
        this.checkRange(0, i);
        java.util.Arrays.fill(this.items, 0, i, DoubleList.sentinel);
        this.count = 0;
    }

    /**
     * Compares with !=, so two lists holding NaN at the same position are never equal, while 0.0
     * and -0.0 match.
     */
    private boolean contentEquals(DoubleList other) {
        if (ObjectUtils.isSameObject(null, other))
            return false;
        if (ObjectUtils.isSameObject(this, other))
            return true;
        if (this.count != other.count)
            return false;

        for (int i = 0; i < this.count; ++i) {
            if (this.get(i) != other.get(i))
                return false;
        }

        return true;
    }

    /**
     * For an empty list the allowed range is 0 to -1, so every index fails.
     */
    private void checkIndex(int index) {
        Preconditions.requireInRange(index, 0, this.count - 1, "index");
    }

    public final void add(double item) {
        this.ensureCapacity(this.count + 1);
        this.items[this.count++] = item;
    }

    public final double get(int index) {
        this.checkIndex(index);
        return this.items[index];
    }

    public final int size() {
        return this.count;
    }

    /**
     * Shifts the elements after i left by one; removing the last element skips the copy. Example:
     * removeAt(0) on [1,2,3] copies 2 and 3 down and resets slot 2.
     */
    public final void removeAt(int i) {
        this.checkIndex(i);
        this.count--;
        if (i < this.count) {
            ArrayUtils.arrayCopyConverting(this.items, i + 1, this.items, i, this.count - i);
        }

        this.items[this.count] = DoubleList.sentinel;
    }

    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj))
            return false;
        if (ObjectUtils.isSameObject(this, obj))
            return true;
        // Requires an exact class match, so an instance of a subclass never equals a DoubleList.
        if (obj.getClass() != DoubleList.class)
            return false;
        return this.contentEquals((DoubleList) obj);
    }

    /** Sorts the values ascending, in place. */
    public final void sort() {
        java.util.Arrays.sort(items, 0, count);
    }

    public final void clear() {
        this.clearPrefix(this.count);
    }

    public final double[] toArray() {
        double[] toArray = new double[this.count];
        ArrayUtils.arrayCopyConverting(this.items, 0, toArray, 0, this.count);
        return toArray;
    }

    @Override
    public int hashCode() {
        // Only the first count slots contribute. Since * binds before ^, each step computes
        // (hash*397) ^ hashDouble(value).
        double[] it = this.items;
        int length = this.count;
        int hashCode = 0;

        for (int i = 0; i < length; ++i) {
            double o = it[i];
            hashCode = hashCode * 397 ^ NumberFormatter.hashDouble(o);
        }

        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < this.count; ++i) {
            if (i != 0) {
                StringBuilders.appendIfNotNull(sb, " ");
            }

            sb.append(this.items[i]);
        }

        return sb.toString();
    }

    static {
        DoubleList.emptyArray = new double[0];
    }
}
