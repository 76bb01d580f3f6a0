/*
 * A typed list of LabeledSpan items built on AbstractItemList, where get returns the typed item.
 */
package app.layout;

import java.util.Iterator;

class ItemList3 extends AbstractItemList {
    ItemList3() {
    }

    public LabeledSpan getItem(int index) {
        return (LabeledSpan) items.get(index);
    }

    /**
     * Appends a new span for each span of m, copying its start, end and label, so the two lists
     * share no span objects.
     */
    void copyFrom(ItemList3 m, ReferenceMapper ref) {
        Iterator it = m.iterator();
        while (it.hasNext()) {
            LabeledSpan src = (LabeledSpan) it.next();
            LabeledSpan n = new LabeledSpan();
            n.startIndex = src.startIndex;
            n.endIndex = src.endIndex;
            n.label = src.label;
            addItem(n);
        }
    }

    void addItem(LabeledSpan n) {
        ListUtil.add(items, n);
    }

    /**
     * The cast in getItem throws if the list holds an item that is not a LabeledSpan.
     */
    @Override
    public Object get(int index) {
        return getItem(index);
    }
}
