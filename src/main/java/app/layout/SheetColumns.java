package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The column settings of a sheet (CellFactory.getColumnStyles): one StyleList per column that has
 * settings of its own, in column order, and the tail, the entry that stands for every column from its
 * index to the last column of the sheet (a COLINFO range reaching column 16383). A column without an
 * entry of its own and left of the tail uses the sheet's defaults.
 */
class SheetColumns implements Iterable {

    private final ArrayList<StyleList> columns = new ArrayList<StyleList>();

    /** The entry reaching the last column; null when no range reaches it. */
    StyleList tail;

    int getCount() {
        return this.columns.size();
    }

    /** The i-th entry in column order (not counting the tail). */
    StyleList getAt(int i) {
        return this.columns.get(i);
    }

    /** The entry of column, made (with no settings) when the column has none yet. */
    StyleList get(int column) {
        int lo = 0;
        int hi = this.columns.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = this.columns.get(mid).getColumn();
            if (c < column) {
                lo = mid + 1;
            } else if (c > column) {
                hi = mid - 1;
            } else {
                return this.columns.get(mid);
            }
        }
        StyleList entry = new StyleList(column);
        this.columns.add(lo, entry);
        return entry;
    }

    /** The entry reaching the last column (as the tail field); null when none. */
    StyleList getTail() {
        return this.tail;
    }

    /** The index of the entry of column (as search): negative when the column has none. */
    int indexOf(int column) {
        return this.search(column);
    }

    /** The i-th entry in column order (as getAt). */
    StyleList entryAt(int i) {
        return this.getAt(i);
    }

    /**
     * The position of the entry of column among all entries: its index when there is one, else
     * -(insertion point) - 1.
     */
    int search(int column) {
        return this.searchRange(column, 0, this.columns.size() - 1);
    }

    /**
     * As search, over the entries lo to hi (inclusive): the index of the entry of column, else
     * -(insertion point) - 1 with the insertion point within lo..hi + 1.
     */
    int searchRange(int column, int lo, int hi) {
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = this.columns.get(mid).getColumn();
            if (c < column) {
                lo = mid + 1;
            } else if (c > column) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -lo - 1;
    }

    /** Makes the tail entry (its index is set by the caller) and returns it; it replaces an earlier tail. */
    StyleList addColumn() {
        this.tail = new StyleList(16383);
        return this.tail;
    }

    /** The entries in column order, without the tail. */
    @Override
    public Iterator iterator() {
        return this.columns.iterator();
    }
}
