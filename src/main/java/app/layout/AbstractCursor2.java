package app.layout;

abstract class AbstractCursor2 {
    protected final CellRef store;

    AbstractCursor2(CellRef store) {
        this.store = store;
    }

    // Finds the entry for the key, inserting a new one when it is missing and lookupOnly is false.
    public Cell findOrInsert(int key, int value, boolean lookupOnly,
                                   boolean flush) {
        // A value of 0 or less falls back to valid() as the hint. A miss returns
        // -(insertionPoint)-1, so -3 means insert at 2.
        int index = store.reader.searchForward(key,
                                       value <= 0 ? valid() : value);
        if (index < 0) {
            int insertionPoint = index;
            insertionPoint = -insertionPoint - 1;

            // A lookup-only miss just moves the cursor to the insertion point and changes nothing.
            if (lookupOnly) {
                this.moveTo(insertionPoint);
                return null;
            }

            if (flush) {
                store.book.markDirty();
            }

            // Raise the stored maximum key to the new key if needed.
            if (key > store.book.getMaxColumn()) {
                // The maximum key is stored as a short, so only the low 16 bits of key are kept.
                store.book.setMaxColumn((short) (key));
            }

            CellValue3 sl = new CellValue3(key);
            // Insert the new entry.
            index = store.reader.insertCell(insertionPoint, sl);
            this.moveTo(index);

            return new Cell(store, index);
        }

        // Key found: move to the existing entry.
        this.moveTo(index);
        return new Cell(store, index);
    }

    /**
     * On a miss, this re-keys and reinserts co's own CellValue3 object. co's index and entry are
     * updated either way. The method returns false only for a lookup-only miss.
     */
    public boolean updateEntry(Cell co, int key,
                                     boolean lookupOnly, boolean flush) {
        int index = store.reader.searchForward(key, co.index);
        if (index < 0) {
            int insertionPoint = -index - 1;

            if (lookupOnly) {
                this.moveTo(insertionPoint);
                return false;
            }

            if (flush) {
                store.book.markDirty();
            }

            // Raise the stored maximum key to the new key if needed.
            if (key > store.book.getMaxColumn()) {
                store.book.setMaxColumn((short) (key));
            }

            CellValue3 sl = co.value;
            sl.setShort(key);

            // Insert the new entry.
            index = store.reader.insertCell(insertionPoint, sl);
            this.moveTo(index);

            co.value = store.reader.cellAt(index, sl, 7);
            co.index = index;
        } else {
            // Key found: reuse the existing entry.
            co.index = index;
            this.moveTo(index);
            co.value = store.reader.cellAt(index, co.value, 7);
        }

        return true;
    }

    public abstract Cell peekEntry(int index);

    public abstract Cell entryAt(int index);

    public abstract Cell locate(int lineIndex, boolean append, boolean isRootNode);

    /**
     * The raw search result is returned. The cursor moves only on a miss, to the insertion point.
     */
    public int findIndex(int offset) {
        int index = store.reader.searchForward(offset,
                                       valid());

        // Not found: move to the insertion point.
        if (index < 0) {
            this.moveTo(-index - 1);
        }

        return index;
    }

    public abstract void moveTo(int index);

    public abstract int valid();

    public abstract void invalidate();
}
