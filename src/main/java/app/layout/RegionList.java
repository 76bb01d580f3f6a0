package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of cell areas of one sheet (merged areas, or the areas a record lists), in the order
 * they were added.
 */
class RegionList {
    private final ArrayList<CellRange> ranges = new ArrayList<CellRange>();

    RegionList() {
    }

    int getCount() {
        return this.ranges.size();
    }

    CellRange getRange(int index) {
        return this.ranges.get(index);
    }

    /** The areas in the order they were added. */
    Iterator<CellRange> iterator() {
        return this.ranges.iterator();
    }

    void add(CellRange range) {
        this.ranges.add(range);
    }

    void removeAt(int index) {
        this.ranges.remove(index);
    }

    void clear() {
        this.ranges.clear();
    }

    /** The index of the first area that contains the cell, or -1. */
    int indexOf(int row, int column) {
        for (int i = 0; i < this.ranges.size(); i++) {
            if (this.ranges.get(i).contains(row, column)) {
                return i;
            }
        }
        return -1;
    }
}
