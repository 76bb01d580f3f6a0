package app.layout2;

import app.core.PackedPoint;
import app.core.PathElement;

/**
 * Draws a bubble chart (c:bubbleChart, plot type 15): each point of a series is a circle at its
 * x and y values whose size follows its bubble size value.
 */
final class CompositeChartRenderer extends AbstractRenderer {

    /** Control-point distance of a quarter circle as a fraction of its radius. */
    private static final float KAPPA = 0.5522848f;

    /** The largest bubble at a bubble scale of 100 is this part of the plot's smaller side. */
    private static final float MAX_BUBBLE_RATIO = 0.25f;

    private TableCellAccess owner;

    /**
     * target must be a TableCellAccess; the cast throws otherwise.
     */
    public CompositeChartRenderer(Parent target) {
        super(target);
        this.owner = (TableCellAccess) target;
    }

    /** The bubble scale in percent (c:bubbleScale, setting 19); 100 when unset. */
    private int getBubbleScale() {
        Object value = owner.getSettings().get(19);
        int scale = value == null ? 0 : ((Integer) value).intValue();
        return scale <= 0 ? 100 : scale;
    }

    /** Whether bubbles with a negative size are drawn (c:showNegBubbles, setting 20); true when unset. */
    private boolean showsNegativeBubbles() {
        Object value = owner.getSettings().get(20);
        return value == null || ((Boolean) value).booleanValue();
    }

    /** Whether the size value gives the bubble's width (c:sizeRepresents w, setting 21 = 1) rather than its area. */
    private boolean sizeIsWidth() {
        Object value = owner.getSettings().get(21);
        return value != null && ((Integer) value).intValue() == 1;
    }

    /** The size value of a point, or NaN when the point has none or is not drawn. */
    private double getSize(ChartContext series, int index) {
        NumericValue2 value = series.getBubbleSizes().lookup(index);
        if (NumericValue2.isNaNOrNull(value))
            return Double.NaN;
        double size = value.asDouble();
        if (size < 0 && !showsNegativeBubbles())
            return Double.NaN;
        return Math.abs(size);
    }

    /** The largest size value of all visible series; 0 when there is none. */
    private double getMaxSize() {
        double max = 0;
        for (ChartContext series : owner.getSeriesCollection()) {
            if (!series.isVisible())
                continue;
            for (int i = 0; i < series.getBubbleSizes().getCount(); i++) {
                double size = getSize(series, i);
                if (!Double.isNaN(size))
                    max = Math.max(max, size);
            }
        }
        return max;
    }

    /** A circle of the given diameter around the centre: four Bezier quarters. */
    private static PathElement circle(long center, float diameter) {
        float cx = Float.intBitsToFloat((int) center);
        float cy = PackedPoint.getY(center);
        float r = diameter / 2.0f;
        float k = r * KAPPA;
        long[] points = {
            PackedPoint.pack(cx + r, cy),
            PackedPoint.pack(cx + r, cy + k), PackedPoint.pack(cx + k, cy + r), PackedPoint.pack(cx, cy + r),
            PackedPoint.pack(cx - k, cy + r), PackedPoint.pack(cx - r, cy + k), PackedPoint.pack(cx - r, cy),
            PackedPoint.pack(cx - r, cy - k), PackedPoint.pack(cx - k, cy - r), PackedPoint.pack(cx, cy - r),
            PackedPoint.pack(cx + k, cy - r), PackedPoint.pack(cx + r, cy - k), PackedPoint.pack(cx + r, cy)
        };
        return PathElement.fromPoints(points, true, true);
    }

    /**
     * The largest bubble is a quarter of the plot's smaller side times the bubble scale; the
     * others take their size relative to it, by area or by width as sizeRepresents says. Series
     * without values or hidden are skipped, labels included.
     */
    @Override
    protected final void renderBody(RenderingContext rendering, RenderContext context) {
        double maxSize = getMaxSize();
        float maxDiameter = Math.min(rendering.getWidth(), rendering.getHeight()) * MAX_BUBBLE_RATIO
                * getBubbleScale() / 100.0f;
        boolean byWidth = sizeIsWidth();
        for (ChartContext series : owner.getSeriesCollection()) {
            if (series.getValues().isEmpty() || !series.isVisible())
                continue;
            long[] points = rendering.getPoints(series);
            for (int i = 0; i < points.length; i++) {
                double size = getSize(series, i);
                if (Double.isNaN(size) || size == 0 || maxSize <= 0)
                    continue;
                double ratio = size / maxSize;
                float diameter = (float) (maxDiameter * (byWidth ? ratio : Math.sqrt(ratio)));
                Formats.applyStyleAndAdd(circle(points[i], diameter), context.currentNode(), series.getDataPoint(i),
                        context.getLayout().getFlaggedCellLayout(), series.getIndex());
            }
            addAllItems(DataLabel.createAll(getCurrentLayer(), series, points));
        }
    }
}
