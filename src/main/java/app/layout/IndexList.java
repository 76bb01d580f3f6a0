package app.layout;

/**
 * The item ranges of a pivot point list (PointList2): ItemIndex entries (low .. high) in the order
 * they were added; PivotLayout walks them by index.
 */
class IndexList extends AbstractItemList {

    @Override
    public ItemIndex get(int index) {
        return (ItemIndex) this.items.get(index);
    }

    void add(ItemIndex item) {
        ListUtil.add(this.items, item);
    }
}
