package app.layout;

import java.util.ArrayList;

/**
 * The formats of a pivot table (XLSX pivotTableDefinition formats, BIFF SXFORMAT, XLSB
 * BrtBeginSXFormats): each an OpNode giving a pivot area and the differential format applied to
 * it, in the order they were read; the writers write them back in this order.
 */
class RowTable {
    private final ArrayList items = new ArrayList();

    int getCount() {
        return this.items.size();
    }

    OpNode get(int index) {
        return (OpNode) this.items.get(index);
    }

    /** Adds a format at the end. */
    void append(OpNode node) {
        this.items.add(node);
    }
}
