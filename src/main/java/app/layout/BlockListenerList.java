package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The listeners of a sheet's cell areas (ChunkNeighborUpdater's tile listeners): for each area
 * (first row, first column, last row, last column) the sorted set of listener tokens to notify
 * when a cell inside it changes. The sets are LongSortedSets keyed by their first row; a set keeps
 * the area's last row in id and its first and last column in flagA and flagB.
 */
class BlockListenerList {

    private final TreeMap<Integer, ArrayList<LongSortedSet>> areas = new TreeMap<Integer, ArrayList<LongSortedSet>>();
    private int count;

    /** The number of areas that have listeners. */
    int size() {
        return this.count;
    }

    /** The token set of the area, made (empty) when the area has none yet. */
    LongSortedSet getEntries(int firstRow, short firstColumn, int lastRow, short lastColumn) {
        ArrayList<LongSortedSet> list = this.areas.get(firstRow);
        if (list == null) {
            list = new ArrayList<LongSortedSet>();
            this.areas.put(firstRow, list);
        }
        for (LongSortedSet set : list) {
            if (set.id == lastRow && set.flagA == firstColumn && set.flagB == lastColumn) {
                return set;
            }
        }
        LongSortedSet set = new LongSortedSet(lastRow, firstColumn, lastColumn);
        list.add(set);
        this.count++;
        return set;
    }

    /** Collects the listeners of every area that holds the cell (row, column). */
    void collectAt(int row, int column, LongSortedList affected, LongQueue pending) {
        for (Map.Entry<Integer, ArrayList<LongSortedSet>> entry : this.areas.headMap(row, true).entrySet()) {
            for (LongSortedSet set : entry.getValue()) {
                if (set.id >= row && set.flagA <= column && set.flagB >= column) {
                    set.writeValues(affected, pending);
                }
            }
        }
    }

    /** Collects the listeners of every area that shares a cell with range. */
    void collectIn(CellRange range, LongSortedList affected, LongQueue pending) {
        for (Map.Entry<Integer, ArrayList<LongSortedSet>> entry : this.areas.headMap(range.lastRow, true).entrySet()) {
            for (LongSortedSet set : entry.getValue()) {
                if (set.id >= range.firstRow && set.flagA <= range.lastColumn && set.flagB >= range.firstColumn) {
                    set.writeValues(affected, pending);
                }
            }
        }
    }

    /** Drops the area set target (kept under firstRow) once it holds no token any more. */
    void removeEntries(int firstRow, LongSortedSet target) {
        ArrayList<LongSortedSet> list = this.areas.get(firstRow);
        if (list == null || target.size > 0) {
            return;
        }
        for (Iterator<LongSortedSet> it = list.iterator(); it.hasNext();) {
            if (it.next() == target) {
                it.remove();
                this.count--;
            }
        }
        if (list.isEmpty()) {
            this.areas.remove(firstRow);
        }
    }
}
