package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Keeps StyledBox items in insertion order. get throws IndexOutOfBoundsException outside 0..size-1.
 */
final class ItemList9 {
    private ArrayList<StyledBox> items = new ArrayList<>();

    final void clear() {
        items.clear();
    }

    public final StyledBox get(int index) {
        return items.get(index);
    }

    final int size() {
        return items.size();
    }

    final void add(StyledBox item) {
        // The index returned here is discarded.
        Lists.addAndGetIndex(items, item);
    }
}
