/*
 * Holds AxisItem entries in the inherited items list and returns them cast, through both getItem
 * and get.
 */
package app.layout;


class ItemList5 extends AbstractItemList {
    public AxisItem getItem(int index) {
        return (AxisItem) items.get(index);
    }

    public void setItem(AxisItem w) { ListUtil.add(items, w); }

    @Override
    public Object get(int index) {
        return getItem(index);
    }
}
