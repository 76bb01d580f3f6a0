/*
 * Ordered list of arbitrary entries: addItem returns the new position, and get returns null rather
 * than throwing for an out-of-range index.
 */
package app.layout;


class LabelList extends AbstractItemList {
    LabelList(TableNode2 parent) {
    }

    int addItem(Object row) {
        ListUtil.add(this.items, row);

        return getCount() - 1;
    }

    public Object getItem(int i) {
        if ((i < 0) || (i >= this.items.size())) {
            return null;
        }
        Object labelEntry = this.items.get(i);

        return labelEntry;
    }

    @Override
    public Object get(int i) {
        return getItem(i);
    }
}
