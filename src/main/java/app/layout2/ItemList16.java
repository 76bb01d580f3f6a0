/*
 * Append-only list of non-null CloneableOptions that reports the index of each added item.
 */
package app.layout2;

import app.core.Lists;
import app.core.Preconditions;
import java.util.ArrayList;
import java.util.Iterator;

public class ItemList16 implements Iterable<CloneableOptions> {
    private ArrayList<CloneableOptions> items = new ArrayList<>();

    /**
     * Preconditions rejects null; the return value is the new last index, so the first add gives
     * 0.
     */
    public int add(CloneableOptions item) {
        Preconditions.requireNonNull(item, "value");
        Lists.addAndGetIndex(this.items, item);
        return this.items.size() - 1;
    }

    public int getCount() {
        return this.items.size();
    }

    @Override
    public Iterator<CloneableOptions> iterator() {
        return this.items.iterator();
    }
}
