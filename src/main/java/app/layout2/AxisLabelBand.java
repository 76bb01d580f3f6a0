package app.layout2;

/**
 * The extent of an axis's tick labels along the axis, in EMU: how far the first label reaches
 * past the start of the plot (outer size minus inner size) and how far the last one reaches past
 * its end (offset). Tick labels are centred on their ticks, so the first and last labels overhang
 * the plot edges by half their width. Measured from the label texts in the axis text font.
 */
final class AxisLabelBand {
    private final float outerSize;
    private final float innerSize;
    private final float offset;
    private final boolean empty;

    private AxisLabelBand(float outerSize, float innerSize, float offset, boolean empty) {
        this.outerSize = outerSize;
        this.innerSize = innerSize;
        this.offset = offset;
        this.empty = empty;
    }

    /** Measures the non-empty tick labels of the axis. */
    static AxisLabelBand measure(ChartSeries2 axis) {
        float first = -1.0F;
        float last = 0.0F;
        for (NumericValue2 point : axis.getAxisScale().getPoints()) {
            String text = point.toText();
            if (text == null || text.isEmpty()) {
                continue;
            }
            float width = ChartTextMeasurer.measureWidth(text, axis.getDataSource(), axis.getChartArea());
            if (first < 0.0F) {
                first = width;
            }
            last = width;
        }
        if (first < 0.0F) {
            return new AxisLabelBand(0.0F, 0.0F, 0.0F, true);
        }
        return new AxisLabelBand(first, first / 2.0F, last / 2.0F, false);
    }

    /** The full width of the first label. */
    float getOuterSize() {
        return outerSize;
    }

    /** The part of the first label that stays inside the plot: half its width. */
    float getInnerSize() {
        return innerSize;
    }

    /** How far the last label reaches past the far end of the axis: half its width. */
    float getOffset() {
        return offset;
    }

    /** True when the axis has no label text. */
    boolean isEmpty() {
        return empty;
    }
}
