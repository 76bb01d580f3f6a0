package app.layout2;

import app.core.FixedMath;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * The data label of one point of a chart series while a plot is rendered. It keeps the geometry
 * of the point (the bounds of its shape, the start and end of its bar or line, the anchor a leader
 * line goes to and, for pie slices, the start and sweep angles) and the box the label text is put
 * in. The renderer first calls updatePlacement on every label, SegmentLayout may then move labels
 * that overlap, and addToLayer finally hands each label to its layer and draws the leader line of
 * a label that was moved away from its point.
 * <p>
 * Positions are the dLblPos ids of ChartEnumTags: 1 b, 2 bestFit, 3 ctr, 4 inBase, 5 inEnd, 6 l,
 * 7 outEnd, 8 r, 9 t; 0 when the label sets none.
 */
final class DataLabel {
    /** The gap, in points, between a label and the point it belongs to. */
    private static final float GAP = 3.0f;

    private final RenderLayer layer;
    private final int pointIndex;
    private final ChartContext series;
    private final Rectangle layoutRect;
    private final long startPos;
    private final long endPos;
    private final long anchorPos;
    /** The start and sweep of a pie slice in degrees; NaN for other points. */
    private final double startAngle;
    private final double sweepAngle;
    /** The inner rectangle of a doughnut ring, or null. */
    private final Rectangle innerRect;
    private Rectangle bounds = Rectangle.EMPTY;
    /** Set when the label did not fit at its position and may be moved by SegmentLayout. */
    private boolean fallback;
    /** Set once the label was moved away from the place updatePlacement gave it. */
    private boolean placed;

    private DataLabel(RenderLayer layer, int pointIndex, ChartContext series, Rectangle layoutRect, Rectangle innerRect,
            long startPos, long endPos, long anchorPos, double startAngle, double sweepAngle) {
        this.layer = layer;
        this.pointIndex = pointIndex;
        this.series = series;
        this.layoutRect = layoutRect;
        this.innerRect = innerRect;
        this.startPos = startPos;
        this.endPos = endPos;
        this.anchorPos = anchorPos;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /** The label of a bar or column: its bounds, the start and end of the bar and the anchor. */
    static DataLabel createWithAnchor(RenderLayer layer, int pointIndex, ChartContext series, Rectangle bounds,
            long start, long end, long anchor) {
        return new DataLabel(layer, pointIndex, series, bounds, null, start, end, anchor, Double.NaN, Double.NaN);
    }

    /**
     * The label of a pie or doughnut slice. outer is the rectangle of the slice's ellipse, inner
     * the hole of a doughnut ring (empty for a pie). The anchor is the middle of the slice's arc.
     * The depth of a 3-D pie does not move the label: it sits on the top face.
     */
    static DataLabel createRotated(RenderLayer layer, int pointIndex, ChartContext series, Rectangle outer,
            Rectangle inner, float depth, double startAngle, double sweepAngle) {
        long center = FixedMath.centerOf(outer);
        long edge = pointOnEllipse(outer, startAngle + sweepAngle / 2.0);
        return new DataLabel(layer, pointIndex, series, outer, inner, center, edge, edge, startAngle, sweepAngle);
    }

    /** One label per point of a line or scatter series, anchored at the point itself. */
    static DataLabel[] createAll(RenderLayer layer, ChartContext series, long[] points) {
        DataLabel[] labels = new DataLabel[points.length];
        for (int i = 0; i < points.length; i++) {
            labels[i] = new DataLabel(layer, i, series, new Rectangle(points[i], 0L), null, points[i], points[i], points[i],
                    Double.NaN, Double.NaN);
        }
        return labels;
    }

    /**
     * One label per point of an area series: labelPoints are where the labels go (half way to
     * the base line), edgePoints the points on the area's edge they belong to.
     */
    static DataLabel[] createAllWithSecond(RenderLayer layer, ChartContext series, long[] labelPoints, long[] edgePoints) {
        int count = Math.min(labelPoints.length, edgePoints.length);
        DataLabel[] labels = new DataLabel[count];
        for (int i = 0; i < count; i++) {
            labels[i] = new DataLabel(layer, i, series, new Rectangle(labelPoints[i], 0L), null, labelPoints[i],
                    edgePoints[i], labelPoints[i], Double.NaN, Double.NaN);
        }
        return labels;
    }

    /**
     * The labels of a stacked area segment: one for each value that is present, anchored at the
     * midpoint and ending at the current edge. The point index is the value's rank.
     */
    static DataLabel[] createArrayWith(RenderLayer layer, ChartContext series, long[] midpoints, long[] current,
            NumericValue2[] categories, NumericValue2[] values) {
        int count = Math.min(Math.min(midpoints.length, current.length), values.length);
        DataLabel[] labels = new DataLabel[count];
        for (int i = 0; i < count; i++) {
            if (NumericValue2.isNaNOrNull(values[i])) {
                continue;
            }
            labels[i] = new DataLabel(layer, values[i].getPrimaryRank(), series, new Rectangle(midpoints[i], 0L), null,
                    midpoints[i], current[i], midpoints[i], Double.NaN, Double.NaN);
        }
        return labels;
    }

    /** One label per point of a radar series: each runs from the center out to its point. */
    static DataLabel[] createAllWithOffset(RenderLayer layer, ChartContext series, long[] points, long center) {
        DataLabel[] labels = new DataLabel[points.length];
        for (int i = 0; i < points.length; i++) {
            labels[i] = new DataLabel(layer, i, series, new Rectangle(points[i], 0L), null, center, points[i], points[i],
                    Double.NaN, Double.NaN);
        }
        return labels;
    }

    /** The point at an angle (degrees, clockwise from 3 o'clock) on the ellipse inside rect. */
    private static long pointOnEllipse(Rectangle rect, double angle) {
        double radians = Math.toRadians(angle);
        float x = (float) (rect.getLeft() + rect.getWidth() / 2.0 * (1.0 + Math.cos(radians)));
        float y = (float) (rect.getTop() + rect.getHeight() / 2.0 * (1.0 + Math.sin(radians)));
        return PackedPoint.pack(x, y);
    }

    /** The label settings of the point (c:dLbl), inheriting from the series' labels. */
    final ChartDataLabel getPoint() {
        return this.series.getDataLabels().getElement(this.pointIndex);
    }

    final int getPointIndex() {
        return this.pointIndex;
    }

    final ChartContext getSeries() {
        return this.series;
    }

    final RenderContext getContext() {
        return this.layer.getContext();
    }

    /** The dLblPos of the label, 0 when none is set. */
    final int getLabelPosition() {
        Object value = getPoint().getProperties().getEffective(2);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** Best fit and outside end may put a pie label outside its slice, with a leader line. */
    final boolean isSpecialPosition() {
        int position = getLabelPosition();
        return isSlice() && (position == 2 || position == 7);
    }

    final boolean isVisible() {
        return !getPoint().isDeleted();
    }

    final boolean isSlice() {
        return !Double.isNaN(this.sweepAngle);
    }

    final long getStartPos() {
        return this.startPos;
    }

    final long getEndPos() {
        return this.endPos;
    }

    final long getAnchorPos() {
        return this.anchorPos;
    }

    final Rectangle getLayoutRect() {
        return this.layoutRect;
    }

    /**
     * The direction of the label from its point in degrees: the middle of a slice, or the
     * direction from the start to the end of any other point.
     */
    final double getAngle() {
        if (isSlice()) {
            return this.startAngle + this.sweepAngle / 2.0;
        }
        float dx = Float.intBitsToFloat((int) this.endPos) - Float.intBitsToFloat((int) this.startPos);
        float dy = PackedPoint.getY(this.endPos) - PackedPoint.getY(this.startPos);
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    final double getStartAngle() {
        return this.startAngle;
    }

    final double getSweepAngle() {
        return this.sweepAngle;
    }

    /** The box of the label text; empty until updatePlacement ran. */
    final Rectangle getBounds() {
        return this.bounds;
    }

    final boolean isFallback() {
        return this.fallback;
    }

    final void shift(float dx, float dy) {
        this.bounds = new Rectangle(this.bounds.getLeft() + dx, this.bounds.getTop() + dy, this.bounds.getWidth(),
                this.bounds.getHeight());
    }

    final void markPlaced() {
        this.placed = true;
    }

    /**
     * Sizes the label from its text and puts it at its position: around the anchor for lines and
     * bars, on the slice for pies. A best-fit pie label that does not fit inside its slice goes
     * outside and becomes a fallback that SegmentLayout may move.
     */
    final void updatePlacement() {
        if (!isVisible()) {
            this.bounds = Rectangle.EMPTY;
            return;
        }
        long size = this.layer.measureLabel(this);
        float width = Float.intBitsToFloat((int) size);
        float height = PackedPoint.getY(size);
        int position = getLabelPosition();
        long center = isSlice() ? placeOnSlice(position, width, height) : placeAtPoint(position, width, height);
        this.bounds = new Rectangle(Float.intBitsToFloat((int) center) - width / 2.0f, PackedPoint.getY(center) - height / 2.0f,
                width, height);
    }

    private long placeOnSlice(int position, float width, float height) {
        double angle = getAngle();
        Rectangle outer = this.layoutRect;
        if (position == 3 || position == 4) {
            // The center, or the middle of a doughnut ring.
            boolean ring = this.innerRect != null && !this.innerRect.isEmpty();
            float insetX = (outer.getWidth() - (ring ? this.innerRect.getWidth() : 0.0f)) / 4.0f;
            float insetY = (outer.getHeight() - (ring ? this.innerRect.getHeight() : 0.0f)) / 4.0f;
            Rectangle mid = Rectangle.inflate(outer, -insetX, -insetY);
            return pointOnEllipse(mid, angle);
        }
        Rectangle inside = Rectangle.inflate(outer, -width / 2.0f - GAP, -height / 2.0f - GAP);
        long insidePoint = pointOnEllipse(inside, angle);
        if (position == 5) {
            return insidePoint;
        }
        Rectangle outside = Rectangle.inflate(outer, width / 2.0f + GAP, height / 2.0f + GAP);
        long outsidePoint = pointOnEllipse(outside, angle);
        if (position == 7) {
            return outsidePoint;
        }
        // Best fit: inside when the box fits in the slice's sweep, else outside.
        double arcLength = Math.toRadians(Math.abs(this.sweepAngle)) * Math.min(inside.getWidth(), inside.getHeight()) / 2.0;
        if (arcLength >= Math.max(width, height) && inside.getWidth() > 0 && inside.getHeight() > 0) {
            return insidePoint;
        }
        this.fallback = true;
        return outsidePoint;
    }

    private long placeAtPoint(int position, float width, float height) {
        float x = Float.intBitsToFloat((int) this.anchorPos);
        float y = PackedPoint.getY(this.anchorPos);
        switch (position) {
            case 1:
                return PackedPoint.pack(x, y + height / 2.0f + GAP);
            case 3:
                return this.layoutRect.isEmpty() ? this.anchorPos : FixedMath.centerOf(this.layoutRect);
            case 4:
                return towards(this.startPos, this.endPos, width, height, true);
            case 5:
                return towards(this.endPos, this.startPos, width, height, true);
            case 6:
                return PackedPoint.pack(x - width / 2.0f - GAP, y);
            case 7:
                return towards(this.endPos, this.startPos, width, height, false);
            case 8:
                return PackedPoint.pack(x + width / 2.0f + GAP, y);
            case 9:
                return PackedPoint.pack(x, y - height / 2.0f - GAP);
            default:
                // Bars default to outside end, lines and other points to the right.
                return this.layoutRect.isEmpty() ? PackedPoint.pack(x + width / 2.0f + GAP, y)
                        : towards(this.endPos, this.startPos, width, height, false);
        }
    }

    /**
     * The center of a box next to the point from, on the side of other (inside) or away from it
     * (outside), along the longer axis of the line between them.
     */
    private static long towards(long from, long other, float width, float height, boolean inside) {
        float fx = Float.intBitsToFloat((int) from);
        float fy = PackedPoint.getY(from);
        float dx = Float.intBitsToFloat((int) other) - fx;
        float dy = PackedPoint.getY(other) - fy;
        float sign = inside ? 1.0f : -1.0f;
        if (Math.abs(dx) > Math.abs(dy)) {
            float direction = Math.signum(dx) == 0 ? 1.0f : Math.signum(dx);
            return PackedPoint.pack(fx + sign * direction * (width / 2.0f + GAP), fy);
        }
        float direction = Math.signum(dy) == 0 ? 1.0f : Math.signum(dy);
        return PackedPoint.pack(fx, fy + sign * direction * (height / 2.0f + GAP));
    }

    /**
     * Hands the label to its layer, which draws its text, then draws the leader line of a label
     * that was moved or put outside its slice.
     */
    final void addToLayer() {
        if (!isVisible() || this.bounds.isEmpty()) {
            return;
        }
        this.layer.drawLabel(this);
        if (this.placed || this.fallback) {
            LabelPlacer2.placeLabels(this);
        }
    }

    /** Adds the label's text shape to the given output, for measuring the labels' extent. */
    final void attachShape(Options output) {
        if (isVisible()) {
            this.layer.drawLabel(this, output);
        }
    }
}
