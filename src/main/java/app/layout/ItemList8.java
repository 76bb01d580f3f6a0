/*
 * Holds CellFlags items in insertion order; addItem appends and returns the new item's index, so
 * the first item gets 0.
 */
package app.layout;


class ItemList8 extends AbstractItemList {
    int addItem(CellFlags item) {
        ListUtil.add(items, item);
        return items.size() - 1;
    }

    public CellFlags itemAt(int i) {
        return (CellFlags) items.get(i);
    }

    @Override
    public Object get(int i) {
        return itemAt(i);
    }
}
