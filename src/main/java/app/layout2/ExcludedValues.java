package app.layout2;

/**
 * Values a chart axis cannot place: a logarithmic axis has no place for zero or negative values,
 * and a value past the axis range lies outside the plot.
 */
final class ExcludedValues {

    private ExcludedValues() {
    }

    /** True when the axis is logarithmic and the value is zero or negative. */
    static boolean isExcluded(ChartSeries2 axis, double value) {
        return axis.isLogarithmic() && value <= 0.0;
    }

    /**
     * True when an offset from the axis minimum falls outside the axis range: below the minimum,
     * or beyond the maximum.
     */
    static boolean isOutOfRange(ChartSeries2 axis, double offset) {
        AxisScale scale = axis.getAxisScale();
        return offset < 0.0 || offset > scale.getMax() - scale.getMin();
    }
}
