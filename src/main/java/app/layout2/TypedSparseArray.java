package app.layout2;

/**
 * A PLCF whose items are all of one type: the character positions followed by items of a fixed
 * size, read through createItem and handed out typed.
 */
class TypedSparseArray<T> extends PlcfStructure {

    TypedSparseArray(int itemSize) {
        super(itemSize);
    }

    /**
     * The item at index.
     */
    @SuppressWarnings("unchecked")
    T get(int index) {
        return (T) getItem(index);
    }

    /**
     * The number of items.
     */
    int size() {
        return getItemCount();
    }
    /**
     * The key (character position) of the item at index.
     */
    int keyAt(int index) {
        return getFixedValue(index);
    }

    /**
     * The index of the item stored under key, or -1 when there is none.
     */
    int indexOf(int key) {
        for (int i = 0; i < size(); i++) {
            if (keyAt(i) == key) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts the item under key, after the items whose keys are not greater, and returns its
     * index. A limit set before stays the last position.
     */
    int put(int key, T item) {
        int count = size();
        int index = count;
        while (index > 0 && keyAt(index - 1) > key) {
            index--;
        }
        boolean hasLimit = getFixedCount() > count;
        int limit = hasLimit ? getFixedValue(count) : 0;
        setFixedCount(count + (hasLimit ? 2 : 1));
        for (int i = count; i > index; i--) {
            setFixedValue(i, getFixedValue(i - 1));
            setItem(i, getItem(i - 1));
        }
        setFixedValue(index, key);
        setItem(index, item);
        if (hasLimit) {
            setFixedValue(count + 1, limit);
        }
        return index;
    }

    /**
     * Drops the item at index and its position. A limit set before stays the last position.
     */
    void removeAt(int index) {
        int count = size();
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index");
        }
        boolean hasLimit = getFixedCount() > count;
        int limit = hasLimit ? getFixedValue(count) : 0;
        int[] keys = new int[count - 1];
        Object[] items = new Object[count - 1];
        for (int i = 0, j = 0; i < count; i++) {
            if (i != index) {
                keys[j] = getFixedValue(i);
                items[j] = getItem(i);
                j++;
            }
        }
        clear();
        setFixedCount(keys.length + (hasLimit ? 1 : 0));
        for (int i = 0; i < keys.length; i++) {
            setFixedValue(i, keys[i]);
            setItem(i, items[i]);
        }
        if (hasLimit) {
            setFixedValue(keys.length, limit);
        }
    }

    /**
     * Sets the position that ends the last item (the n+1-th position of the PLCF).
     */
    void setLimit(int limit) {
        int count = size();
        setFixedCount(count + 1);
        setFixedValue(count, limit);
    }
}
