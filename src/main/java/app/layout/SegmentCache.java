/*
 * Caches a single Cell, keyed by its getKey value, in front of the CellCache loading and refresh
 * logic. getEntry, fetch and peek all consult and replace that one slot. lastIndex is kept
 * separately and starts at -1.
 */
package app.layout;

class SegmentCache extends CellCache {
    private Cell cached;
    private int lastIndex = -1;

    SegmentCache(CellRef cellRef) {
        super(cellRef);
    }

    @Override
    public Cell getEntry(int index) {
        // A fresh lookup value is read on every call; a cached Cell with a matching key is reused
        // and updated in place, otherwise a new Cell replaces it.
        CellValue3 lookup = new CellValue3();
        lookup = this.cellRef.reader.cellAt(index, lookup, 7);
        if (this.cached != null && this.cached.getKey() == lookup.index) {
            this.cached.value = lookup;
            this.cached.index = index;
        } else {
            this.cached = new Cell(this.cellRef, index);
        }

        return this.cached;
    }

    @Override
    public Cell fetch(int index, boolean first, boolean second) {
        Cell result;
        if (this.cached != null && this.cached.getKey() == index) {
            // When refresh fails, the cache is cleared and null is returned, rather than falling
            // back to load.
            if (this.refresh(this.cached, index, first, second)) {
                return this.cached;
            }

            result = null;
        } else {
            // A miss loads with -1 as the second argument and stores whatever load returns,
            // including null.
            result = this.load(index, -1, first, second);
        }

        this.cached = result;
        return this.cached;
    }

    @Override
    public void clear() {
        this.cached = null;
    }

    @Override
    public int getLastIndex() {
        return this.lastIndex;
    }

    @Override
    public Cell peek(int index) {
        return this.cached != null && this.cached.getKey() == index ? this.cached : null;
    }

    @Override
    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }
}
