/*
 * Keeps an indexed list of colors, a parallel list of optional IntPacker extras, and a
 * color-to-index dictionary for lookup. Out-of-range reads fall back to TRANSPARENT or null.
 */
package app.layout2;

import app.core.Color2;
import app.core.IntDictionary;
import app.core.Lists;
import java.util.ArrayList;

final class ReferenceTable {
    private ArrayList<Color2> items = new ArrayList();
    private ArrayList<IntPacker> extras = new ArrayList();
    private IntDictionary<Color2> indexMap = new IntDictionary();

    /**
     * With addDefault, index 0 is reserved for TRANSPARENT.
     */
    ReferenceTable(boolean addDefault) {
        if (addDefault) {
            this.add(Color2.TRANSPARENT, null);
        }
    }

    final int size() {
        return this.items.size();
    }

    /**
     * Always appends, even for a color already present, keeping items and extras the same length
     * so one index addresses both.
     */
    final int add(Color2 item, IntPacker extra) {
        Lists.addAndGetIndex(this.items, item);
        int index = this.items.size() - 1;
        this.indexMap.add(item, index);
        Lists.addAndGetIndex(this.extras, extra);
        return index;
    }

    final int addPlain(Color2 item) {
        int res;
        res = this.add(item, null);
        return res;
    }

    /**
     * Reuses the index the dictionary holds for the color, appending only when it is not found.
     */
    final int getOrAdd(Color2 item) {
        int res;
        int index = this.indexMap.getValue(item);
        if (!IntDictionary.isNotFound(index)) {
            res = index;
        }
        else {
            res = this.add(item, null);
        }
        return res;
    }

    final IntPacker getExtra(int index) {
        IntPacker res;
        if (index >= 0 && index < this.items.size()) {
            res = this.extras.get(index);
        }
        else {
            res = null;
        }
        return res;
    }

    final Color2 getItem(int index) {
        Color2 res;
        if (index >= 0 && index < this.items.size()) {
            res = this.items.get(index);
        }
        else {
            res = Color2.TRANSPARENT;
        }
        return res;
    }
}
