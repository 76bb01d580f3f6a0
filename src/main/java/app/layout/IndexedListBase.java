package app.layout;

/**
 * A growable array of entries sorted by a key (RunTable's runs and a run's cells): a subclass keeps
 * the typed array and hands it out through getArray/setArray/newArray, and keyOf gives the key of
 * the entry at an index. count (and size, the same number for the cursors) is the number of
 * entries in use; the array may be longer.
 */
abstract class IndexedListBase {

    /** The number of entries in use. */
    protected int count;

    /** The same number (ListCursorBase's spelling). */
    protected int size;

    /** The key of the entry at index (the entries are sorted by it). */
    public abstract int keyOf(int index);

    protected abstract Object[] getArray();

    protected abstract void setArray(Object[] array);

    protected abstract Object[] newArray(int capacity);

    /** The number of entries in use. */
    public int size() {
        return this.count;
    }

    private void setCount(int count) {
        this.count = count;
        this.size = count;
    }

    /** Makes the array hold at least capacity entries, keeping the ones in use. */
    private void ensureCapacity(int capacity) {
        Object[] array = getArray();
        if (array != null && array.length >= capacity) {
            return;
        }
        Object[] grown = newArray(Math.max(capacity, array == null ? 4 : Math.max(4, array.length * 2)));
        if (array != null) {
            System.arraycopy(array, 0, grown, 0, this.count);
        }
        setArray(grown);
    }

    /**
     * Sets the number of entries in use to count and makes room for capacity entries (entries past
     * count are dropped from use, new ones are empty).
     */
    public void setSize(int count, int capacity) {
        ensureCapacity(Math.max(count, capacity));
        Object[] array = getArray();
        for (int i = count; i < this.count && i < array.length; i++) {
            array[i] = null;
        }
        setCount(Math.max(count, 0));
    }

    /** Inserts entry at position (the later entries move up by one); returns the position. */
    public int insertRecord(int position, Object entry) {
        // a negative position (or one past the end) appends, as the readers' insert calls use -1
        if (position < 0 || position > this.count) position = this.count;
        ensureCapacity(this.count + 1);
        Object[] array = getArray();
        System.arraycopy(array, position, array, position + 1, this.count - position);
        array[position] = entry;
        setCount(this.count + 1);
        return position;
    }

    /** Inserts length entries of source from offset at position; returns the position. */
    public int insertArray(int position, Object[] source, int offset, int length) {
        if (length <= 0) {
            return position;
        }
        if (position < 0 || position > this.count) position = this.count;
        ensureCapacity(this.count + length);
        Object[] array = getArray();
        System.arraycopy(array, position, array, position + length, this.count - position);
        System.arraycopy(source, offset, array, position, length);
        setCount(this.count + length);
        return position;
    }

    /** Removes the entry at index (the later entries move down by one). */
    public void removeAt(int index) {
        removeRange(index, 1);
    }

    /** Removes length entries from start; returns the number removed. */
    public int removeRange(int start, int length) {
        int removed = Math.max(0, Math.min(length, this.count - start));
        if (removed == 0) {
            return 0;
        }
        Object[] array = getArray();
        System.arraycopy(array, start + removed, array, start, this.count - start - removed);
        for (int i = this.count - removed; i < this.count; i++) {
            array[i] = null;
        }
        setCount(this.count - removed);
        return removed;
    }
}
