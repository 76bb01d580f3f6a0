package app.layout;

import java.util.ArrayList;

/**
 * The records of a pivot cache built from cells (ArrayUtil2): one Object[] per source record with
 * one slot per cache field, holding the index of the record's item in that field's shared items
 * (or, for a consolidation, the range/page positions and the value). All records exist from the
 * start, so a reader fills record r as items.get(r)[field].
 */
class House {

    /** The pivot cache the records belong to. */
    final ArrayUtil2 owner;

    /** The records, one Object[fieldCount] each, in source order. */
    final ArrayList items;

    /** Per field: true once the field's values are stored in the records as shared-item indexes. */
    final boolean[] flags;

    House(ArrayUtil2 owner, int recordCount, int fieldCount) {
        this.owner = owner;
        this.items = new ArrayList(Math.max(recordCount, 0));
        for (int r = 0; r < recordCount; r++) {
            ListUtil.add(this.items, new Object[fieldCount]);
        }
        this.flags = new boolean[fieldCount];
    }
}
