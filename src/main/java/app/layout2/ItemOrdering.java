/*
 * Builds a processor for each value through PainterFactory and keeps those with a nonzero order,
 * keyed by that order, returning them as the SortedArrayMap's value list. A null or empty input
 * gives an empty list, and processors that are null or have order 0 are dropped.
 */
package app.layout2;

import app.core.SortedArrayMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class ItemOrdering {
    static Collection<AbstractSignatureProcessor> collectItems(ArrayList<CloneableValue> list, ColumnSource source) {
        if (list == null || list.size() == 0) {
            return new ArrayList<AbstractSignatureProcessor>();
        }
        SortedArrayMap itemsByOrder = new SortedArrayMap();

        Iterator<CloneableValue> iterator = list.iterator();
        while (iterator.hasNext()) {
            CloneableValue value = iterator.next();
            AbstractSignatureProcessor processor = PainterFactory.create(value, source);
            if (processor != null && processor.getOrder() != 0) {
                if (itemsByOrder.containsKey(processor.getOrder())) {
                    // Only an item of type 11 replaces one already stored under the same order.
                    if (isSelectable(value)) {
                        continue;
                    }
                    // Reached only for a type-11 value, so each later type-11 item with the same
                    // order replaces the earlier one.
                    itemsByOrder.remove2(processor.getOrder());
                }
                itemsByOrder.add3(processor.getOrder(), processor);
            }
        }
        return itemsByOrder.valueList();
    }

    private static boolean isSelectable(CloneableValue value) {
        return value.typeId() != 11;
    }
}
