package app.layout;

/**
 * The drawing object of a chart embedded in a sheet (BIFF OBJ type 5): the chart it shows.
 * ScoreLayoutBuilder draws the chart itself for it instead of laying out a shape.
 */
class TextRunNode extends SheetContext {

    private final ChartModel chart;

    TextRunNode(Container container, ChartModel chart) {
        super(container, 5, container);
        this.chart = chart;
        if (chart != null) {
            chart.setShape(this);
        }
    }

    /** The chart the object shows. */
    ChartModel getShape() {
        return this.chart;
    }
}
