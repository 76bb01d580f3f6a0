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
}
