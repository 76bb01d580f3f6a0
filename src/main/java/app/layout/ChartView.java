package app.layout;

/**
 * Base of a chart's legend view as the two chart builders make it (PageView's ChartLayoutBox,
 * ImageChartBuilder's ViewSession): its element kind (4 = legend), the component that lays out and
 * draws it, the list of its entries and the release of both.
 */
abstract class ChartView {

    /**
     * The chart element kind of this view; the legend views set 4.
     */
    protected int viewKind;

    /**
     * Returns the component that lays out and draws this view.
     */
    public abstract ChartComponent getComponent();

    /**
     * Returns the entries of this view, in display order.
     */
    public abstract AbstractItemList getElementCollection();

    /**
     * Releases the component and every entry of the view.
     */
    public abstract void release();
}
