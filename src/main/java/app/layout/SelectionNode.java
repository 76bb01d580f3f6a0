package app.layout;

import java.util.ArrayList;

/**
 * The pivot tables a timeline cache serves (SeriesConfig.getSeriesList(), x15:pivotTables), in
 * order: getEntry gives the entry, getItem its value (the pivot table's name).
 */
class SelectionNode {

    private final SeriesConfig owner;

    private final ArrayList<ZoneValue> entries = new ArrayList<ZoneValue>();

    SelectionNode(SeriesConfig owner) {
        this.owner = owner;
    }

    SeriesConfig getOwner() {
        return this.owner;
    }

    int getCount() {
        return this.entries.size();
    }

    ZoneValue getEntry(int index) {
        return this.entries.get(index);
    }

    /** The value of the entry at index (the pivot table's name). */
    Object getItem(int index) {
        return this.entries.get(index).getValue();
    }

    /** Appends the entry and returns its index. */
    int addItem(ZoneValue entry) {
        this.entries.add(entry);
        return this.entries.size() - 1;
    }
}
