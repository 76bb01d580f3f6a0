/*
 * Appendable, iterable list of evaluators, kept in insertion order.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

// List of items.
final class ItemList5 implements Iterable<Evaluator2> {

    private ArrayList<Evaluator2> items =
            new ArrayList<Evaluator2>();

    final void add(Evaluator2 item) {
        // The index returned by the helper is discarded.
        Lists.addAndGetIndex(items, item);
    }

    final int getCount() {
        return items.size();
    }

    public final Iterator<Evaluator2> iterator() {
        return items.iterator();
    }
}
