package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

// List of items.
final class ItemList5 implements Iterable<ListItem> {

    private ArrayList<ListItem> items =
            new ArrayList<ListItem>();

    /**
     * Items keep insertion order, and iteration follows it; the index returned by addAndGetIndex
     * is discarded.
     */
    final void add(ListItem item) {
        Lists.addAndGetIndex(items, item);
    }

    final int getCount() {
        return items.size();
    }

    public final Iterator<ListItem> iterator() {
        return items.iterator();
    }
}
