package app.layout;

/**
 * The user shapes of a chart's shape options (ShapeOptions.getOptions): the drawing items placed
 * on the chart itself, in drawing order, kept for the chart they belong to.
 */
class OptionList extends AbstractItemList {

    /** The chart the shapes are drawn on. */
    private final ChartModel chart;

    OptionList(ChartModel chart) {
        this.chart = chart;
    }

    ChartModel getChart() {
        return this.chart;
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    /** Takes the user shapes of other (the same items, in the same order) in place of its own. */
    void copyFrom(OptionList other) {
        this.items.clear();
        this.items.addAll(other.items);
    }
}
