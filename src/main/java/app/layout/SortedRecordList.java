package app.layout;


/**
 * List of ShapeInfo entries kept sorted by their sort key, owned by a context.
 */
class SortedRecordList extends AbstractItemList {
    private ChartModel owner;

    /** The entries, typed: the base's item list itself. */
    @SuppressWarnings("unchecked")
    private final java.util.ArrayList<ShapeInfo> entries = (java.util.ArrayList<ShapeInfo>) this.items;

    SortedRecordList(ChartModel owner) {
        this.owner = owner;
    }

    /**
     * Inserts the entry before the first entry with a higher sort key, or with an equal key
     * that is flagged while the new entry is not; returns the entry's index.
     */
    int insertSorted(ShapeInfo entry) {
        // Keeps entries ordered by ascending key, with unflagged entries before flagged ones for
        // equal keys. A new entry goes after existing equals of the same flag state, so insertion
        // order among them is kept. Inserting unflagged 2 into [1, 2 flagged, 3] gives index 1.
        for (int p = 0; p < entries.size(); p++) {
            ShapeInfo info = entries.get(p);
            if (entry.sortKey() < info.sortKey()
                    || entry.sortKey() == info.sortKey() && !entry.hasFlag() && info.hasFlag()) {
                entries.add(p, entry);
                return p;
            }
        }

        // Appended when no later entry outranks it.
        ListUtil.add(entries, entry);
        return getCount() - 1;
    }

    ChartModel getOwner() {
        return owner;
    }

    public ShapeInfo getEntry(int entry) {
        return entries.get(entry);
    }

    /**
     * Returns the first entry in list order whose flag equals pck, or null when none does.
     */
    ShapeInfo findFirstWithFlag(boolean pck) {
        for (ShapeInfo entry : (Iterable<ShapeInfo>) this) {
            if (entry.hasFlag() == pck)
                return entry;
        }
        return null;
    }

    /**
     * Appends the entry without sorting; returns its index.
     */
    int appendEntry(ShapeInfo entry) {
        // Bypasses the sort order, which can leave the list unsorted for insertSorted.
        ListUtil.add(entries, entry);
        return getCount() - 1;
    }

    /**
     * Returns the entry at the index, first appending new entries up to it.
     */
    ShapeInfo getOrCreateEntry(int entry) {
        if (entry >= getCount()) {
            // Fills every missing index up to and including the requested one with new ShapeInfo
            // owned by this list. The count becomes entry + 1.
            for (int p = getCount(); p <= entry; p++) {
                ShapeInfo info = new ShapeInfo(this.owner == null ? null : this.owner.groups);
                ListUtil.add(entries, info);
            }
        }
        return getEntry(entry);
    }

    /**
     * Whether any contained entry carries the flag.
     */
    boolean hasFlaggedEntry() {
        for (ShapeInfo r : (Iterable<ShapeInfo>) this) {
            if (r.hasFlag())
                return true;
        }
        return false;
    }

    /**
     * Remove a specific entry from the list.
     */
    void removeEntry(ShapeInfo entry) {
        entries.remove(entry);
    }

    /**
     * Indexed entry from the list.
     */
    @Override
    public Object get(int i) {
        return getEntry(i);
    }
}
