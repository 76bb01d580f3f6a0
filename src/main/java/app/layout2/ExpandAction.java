package app.layout2;

/**
 * The scale of a category (text) axis: one point per category, in the order the categories were
 * added, as the points stand (AxisScale fills missing slots and sorts them). An area chart gets
 * the edge point past the last (or before the first) category, as the date axis does. A date
 * axis whose layout is left to Word is laid out this way too (Shapes.expandNode).
 */
final class ExpandAction extends AxisScale {
    ExpandAction(ChartSeries2 options) {
        super(options);
    }

    @Override
    protected final NumericValue2[] layoutPoints(NumericValue2[] points) {
        return this.appendEdgePoint(points);
    }
}
