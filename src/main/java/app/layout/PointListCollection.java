package app.layout;

/**
 * The point lists of a CellReferenceResolver, one per matched entry of the selected column, in the
 * order they were added; indexes returned by the resolver point into it.
 */
class PointListCollection extends AbstractItemList {

    @Override
    public PointList2 get(int index) {
        return this.getItem(index);
    }

    PointList2 getItem(int index) {
        return (PointList2) this.items.get(index);
    }

    void addItem(PointList2 item) {
        ListUtil.add(this.items, item);
    }
}
