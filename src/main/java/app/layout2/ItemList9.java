package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Keeps FieldRun items in insertion order. get throws IndexOutOfBoundsException outside 0..size-1.
 */
final class ItemList9 {
    private ArrayList<FieldRun> items = new ArrayList<>();

    final void clear() {
        items.clear();
    }

    public final FieldRun get(int index) {
        return items.get(index);
    }

    final int size() {
        return items.size();
    }

    final void add(FieldRun item) {
        // The index returned here is discarded.
        Lists.addAndGetIndex(items, item);
    }
}
