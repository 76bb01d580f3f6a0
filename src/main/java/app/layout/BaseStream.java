package app.layout;

/**
 * The point styles of a sheet-view chart element (DataPoint.getPointStyles), by point index; a
 * point without a style of its own has none here (getStyle gives null).
 */
class BaseStream extends AbstractItemList {

    void add(PointStyle style) {
        ListUtil.add(this.items, style);
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    /** The style of point index, or null past the end. */
    PointStyle getStyle(int index) {
        return index >= 0 && index < this.items.size() ? (PointStyle) this.items.get(index) : null;
    }
}
