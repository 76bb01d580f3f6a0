/*
 * Draws a pie from the first series' values and moves the small ones into a secondary pie in donut
 * mode, or otherwise into a stacked bar. renderBody splits the values with splitSeries;
 * isSmallSlice picks the rule, and the small values are summed into one aggregate cell at the end
 * of the main group. computeSliceBounds places the two shapes side by side. drawPieSlices and
 * drawBarSlices draw the shapes and labels, and drawConnectors joins the main pie to the secondary
 * shape. Packed points keep x as float bits in their low 32 bits, which several methods decode
 * directly.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.ArrayOps;
import app.core.Casts;
import app.core.FixedMath;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.ArrayAccessor;

final class TextUtil extends PieRenderer {
    /**
     * The plot cast to ModelSlots, so the plot must implement it; it supplies the split mode,
     * threshold, size percentages and donut switch.
     */
    private ModelSlots options;

    public TextUtil(Parent plot) {
        super(plot);
        options = (ModelSlots) plot;
    }

    /**
     * NaN or null entries add nothing, and an empty array sums to 0.
     */
    private static double sumValues(NumericValue2[] values) {
        double sum = 0.0;
        for (NumericValue2 value : values) {
            if (!NumericValue2.isNaNOrNull(value)) {
                NumericCell cell = Casts.castOrNull(value, NumericCell.class);
                sum += cell != null ? cell.asDouble() : value.asDouble();
            }
        }
        return sum;
    }

    /**
     * A copy of the first series whose values are the given cells and whose categories come from
     * the first series, so labels drawn from it can name the aggregate slice.
     */
    private ChartContext buildSeriesModel(NumericValue2[] values) {
        ChartContext first = getFirstSeries();
        ChartContext chart = copySeries(first);
        ShapeList2 source = first.getValues().getRootNode();
        chart.getValues().setRoot(new ShapeList2(source != null ? source.getLevel() : 2));
        ShapeList2 categories = first.getCategories().getRootNode();
        chart.getCategories().setRoot(categories != null ? categories.copy() : new ShapeList2(2));
        int maxRank = 0;
        for (NumericValue2 value : values) {
            chart.getValues().getRootNode().addElement(value);
            maxRank = Math.max(maxRank, value.getPrimaryRank());
            // The aggregate cell (rank past the series' points) has no category of its own.
            if (chart.getCategories().getRootNode().getElement(value.getPrimaryRank()) == null
                    && value.getPrimaryRank() >= first.getPointCount()) {
                chart.getCategories().getRootNode().addElement(new TextValue(value.getPrimaryRank(), "Other"));
            }
        }
        ShapeList2 list = chart.getValues().getRootNode();
        // The minimum count is the highest rank plus one, so ranks 0 to 5 give 6.
        maxRank = maxRank + 1;
        list.setMinCount(maxRank);
        return chart;
    }

    /**
     * A series of the same plot with the first series' name, formatting, data points and labels;
     * its values and categories are set by the caller.
     */
    private static ChartContext copySeries(ChartContext first) {
        ChartContext chart = new ChartContext(first.getPlot());
        chart.setIndex(first.getIndex());
        chart.setOrder(first.getOrder());
        chart.setFormatIndex(first.getFormatIndex());
        chart.setText(first.getText());
        chart.setVaryColors(first.isVaryColors());
        chart.setLabelsEnabled(first.isLabelsEnabled());
        chart.setDataLabels(first.getDataLabels());
        chart.getDefaultPoint().copyPropertiesFrom(first.getDefaultPoint());
        chart.getDataPoints().addAll(first.getDataPoints());
        return chart;
    }

    /**
     * A NaN scale means no count was set: more than three values put the last two in the secondary
     * group, otherwise only the last one. A set scale is truncated, so 2.7 gives 2.
     */
    private int resolveMaxSlices(int count) {
        if (Double.isNaN(options.getScale())) {
            if (count > 3) {
                return 2;
            }
            return 1;
        }
        return (int) options.getScale();
    }

    /**
     * Half the angle distributeAngles gives the last value, which is the aggregate cell whenever
     * any value is small; renderBody uses it as the main pie's start angle and as the connector
     * angle.
     */
    private static double computeRadius(NumericValue2[] values, Rectangle bounds) {
        double[] ds = PieRenderer.distributeAngles(0.0, values, (float) sumValues(values), bounds);
        return ds[ds.length - 1] / 2.0;
    }

    /**
     * Picks the line endpoints in one of three ways. A narrow angle uses the ends of an arc on the
     * main pie. Otherwise, donut mode uses the shorter shape's vertical midline against tangents
     * on the other shape, and bar mode uses the bar's left corners.
     */
    private void drawConnectors(double angle, Rectangle source, Rectangle target, RenderContext context) {
        long from;
        long to;
        long anchorFrom;
        long anchorTo;
        if (angle < 90.0) {
            // Spans -angle to +angle, symmetric about 0°; its end points become the line starts.
            ArcPath arc = new ArcPath(source, -angle, angle * 2.0);
            from = arc.getStartPoint();
            to = arc.getEndPoint();
            if (isDonutMode()) {
                LongHolder sa = new LongHolder(0L);
                LongHolder sb = new LongHolder(0L);
                computeArcEndpoints(target, from, to, sa, sb);
                anchorFrom = sa.get();
                anchorTo = sb.get();
            } else {
                anchorFrom = PackedPoint.pack(target.getLeft(), target.getTop());
                anchorTo = PackedPoint.pack(target.getLeft(), target.getBottom());
            }
        } else if (isDonutMode()) {
            Rectangle base;
            if (source.getHeight() > target.getHeight()) {
                base = target;
            } else {
                base = source;
            }
            Rectangle other = source.getHeight() > target.getHeight() ? source : target;
            from = PackedPoint.pack((base.getLeft() + base.getRight()) / 2.0f, base.getTop());
            to = PackedPoint.pack((base.getLeft() + base.getRight()) / 2.0f, base.getBottom());
            LongHolder sa = new LongHolder(0L);
            LongHolder sb = new LongHolder(0L);
            computeArcEndpoints(other, from, to, sa, sb);
            anchorFrom = sa.get();
            anchorTo = sb.get();
        } else {
            from = PackedPoint.pack(target.getLeft(), target.getTop());
            to = PackedPoint.pack(target.getLeft(), target.getBottom());
            // Tangents onto the pie are used only when it is taller than the bar; otherwise the
            // top and bottom of the pie's vertical midline are used.
            if (source.getHeight() > target.getHeight()) {
                LongHolder sa = new LongHolder(0L);
                LongHolder sb = new LongHolder(0L);
                computeArcEndpoints(source, from, to, sa, sb);
                anchorFrom = sa.get();
                anchorTo = sb.get();
            } else {
                anchorFrom = PackedPoint.pack((source.getLeft() + source.getRight()) / 2.0f, source.getTop());
                anchorTo = PackedPoint.pack((source.getLeft() + source.getRight()) / 2.0f, source.getBottom());
            }
        }
        drawConnector(from, anchorFrom, context);
        drawConnector(to, anchorTo, context);
    }

    /**
     * Each line gets a state built from the plot matrix and the layout's header box, and is added
     * to the current node.
     */
    private void drawConnector(long from, long to, RenderContext context) {
        PathElement path = PathElement.line(from, to);
        path.setState(Formats.createState(options.getMatrix(), context.getLayout().getHeaderBox(), 0));
        context.currentNode().add(path);
    }

    // Tangent points from start and end onto the circle inscribed in the given rectangle.
    private static void computeArcEndpoints(Rectangle circle, long start, long end, LongHolder lower, LongHolder upper) {
        long center = PackedPoint.pack((circle.getLeft() + circle.getRight()) / 2.0f,
                (circle.getTop() + circle.getBottom()) / 2.0f);
        // The tangent length from start to the inscribed circle of radius width / 2 is sqrt(d² −
        // r²), and start must lie outside that circle for the result to be real; centre (0, 0), r
        // = 3 and start (5, 0) give d = 5 and a length of 4.
        double tangent = Math.sqrt(Math.pow(Math.sqrt(Math.pow(Float.intBitsToFloat((int) start)
                - Float.intBitsToFloat((int) center), 2.0)
                + Math.pow(PackedPoint.getY(start) - PackedPoint.getY(center), 2.0)), 2.0)
                - Math.pow(circle.getWidth() / 2.0f, 2.0));
        // A circle of tangent-length radius around each point meets the inscribed circle at that
        // point's tangent points; end reuses start's length.
        long[] hits = circleIntersections(start, tangent, center, circle.getWidth() / 2.0f);
        long[] hits1 = circleIntersections(end, tangent, center, circle.getWidth() / 2.0f);
        // The lower line takes start's tangent point with the smaller y, and the upper line takes
        // end's point with the larger y.
        lower.set(PackedPoint.getY(hits[0]) < PackedPoint.getY(hits[1]) ? hits[0] : hits[1]);
        upper.set(PackedPoint.getY(hits1[0]) > PackedPoint.getY(hits1[1]) ? hits1[0] : hits1[1]);
    }

    /**
     * Gap and margin are the slot-count and level-count percentages of the radius. In donut mode,
     * radius 100 with 60 and 50 percent gives gap 60, margin 50 and total 370; a width of 300
     * gives fit 0.81, so radius becomes about 81.1, gap about 48.6 and total 300.
     */
    private void computeSliceBounds(RenderingContext area, ArrayAccessor<Rectangle> first,
                                    ArrayAccessor<Rectangle> second) {
        float radius = scaleValue(area.getDepthSpan());
        float gap = options.getSlotCount() / 100.0f * radius;
        float margin = options.getLevelCount() / 100.0f * radius;
        if (!isDonutMode()) {
            gap /= 2.0f;
        }
        float total = radius * 2.0f + gap * 2.0f + margin;
        float fit = area.getWidth() / total;
        if (!isDonutMode()) {
            // Bar mode also caps the fit at the height over four times the halved gap.
            fit = Math.min(fit, area.getHeight() / (4.0f * gap));
        }
        if (fit < 1.0f) {
            radius *= fit;
            gap *= fit;
            total *= fit;
        }
        long center = area.getCenterPoint();
        float secondGap;
        if (isDonutMode()) {
            secondGap = gap;
        } else {
            secondGap = gap * 2.0f;
        }
        // Both shapes share the centre's y: the pie's centre sits radius in from the left of the
        // centred total span, and the secondary point sits secondGap in from its right.
        long startPos = PackedPoint.pack((area.getBounds().getWidth() - total) / 2.0f + radius, PackedPoint.getY(center));
        long endPos = PackedPoint.pack((area.getBounds().getWidth() + total) / 2.0f - secondGap, PackedPoint.getY(center));
        first.set(PieRenderer.createRect(startPos, radius));
        second.set(PieRenderer.makeRectSame(endPos, secondGap, gap));
    }

    /**
     * Slices start at angleTotal and follow one another. Each angle gets a label from the series
     * that buildSeriesModel makes, so the aggregate slice can be named.
     */
    private void drawPieSlices(NumericValue2[] values, Rectangle bounds, double angleTotal, long dimensions,
                               SunburstRenderer ring, Rectangle plotBounds) {
        if (values.length == 0) {
            return;
        }
        float radius = bounds.getWidth() / 2.0f;
        double total = sumValues(values);
        ChartContext chart = buildSeriesModel(values);
        double[] angles = PieRenderer.distributeAngles(angleTotal, values, total, bounds);
        for (int i = 0; i < angles.length; i++) {
            int rank = values[i].getPrimaryRank();
            LayerOptions dp = getFirstSeries().getDataPoint(rank);
            Rectangle slice = PieRenderer.computeOffsetFor(angleTotal, angles[i], radius, dp.getSize(), bounds,
                    dimensions, plotBounds).mapRect(bounds);
            // A zero sweep draws no sector but still gets a label and keeps its place.
            if (!MathUtil.isZero(angles[i])) {
                ring.drawSector(angleTotal, angles[i], slice, Rectangle.EMPTY, rank);
            }
            Rectangle center = new Rectangle(FixedMath.centerOf(slice), 0L);
            DataLabel label = DataLabel.createRotated(getCurrentLayer(), rank, chart, slice, center, 0.0f, angleTotal, angles[i]);
            addItem(label);
            angleTotal += angles[i];
        }
    }

    /**
     * Stacks one bar per value from the top of bounds, each in proportion to its share: height 200
     * with values 10 and 30 gives scale 5 and heights 50 and 150.
     */
    private void drawBarSlices(NumericValue2[] values, Rectangle bounds, RenderContext context) {
        double total = sumValues(values);
        int length = values.length;
        float[] heights = new float[length];
        // A zero total gives a zero scale, so every bar has zero height.
        double scale = total == 0.0 ? 0.0 : bounds.getHeight() / total;
        int i = 0;
        for (int k = 0; k < values.length; k++) {
            heights[k] =
                    (float) ((NumericValue2.isNaNOrNull(values[k]) ? 0.0 : values[k].asDouble()) * scale);
        }
        float cursor = bounds.getTop();
        for (; i < length; i++) {
            int rank = values[i].getPrimaryRank();
            LayerOptions dp = getFirstSeries().getDataPoint(rank);
            Rectangle bar = Rectangle.fromEdges(bounds.getLeft(), heights[i] + cursor, bounds.getRight(), cursor);
            Formats.applyStyleAndAdd(PathElement.fromRect(bar), context.currentNode(), dp, context.getLayout().getFlaggedCellLayout(), rank);
            long center = FixedMath.centerOf(bar);
            int bits = (int) center;
            long start = PackedPoint.pack(Float.intBitsToFloat(bits), bar.getBottom());
            long end = PackedPoint.pack(Float.intBitsToFloat(bits), bar.getTop());
            DataLabel label = DataLabel.createWithAnchor(getCurrentLayer(), rank, getFirstSeries(), bar, start, end, center);
            addItem(label);
            cursor += heights[i];
        }
    }

    /**
     * Counts the small values, then fills the two arrays in input order. With five values of which
     * two are small, first gets the three others plus a NumericCell made from 5 and the two small
     * values' sum, and second gets the two small ones.
     */
    private void splitSeries(NumericValue2[] values, ArrayAccessor<NumericValue2[]> first,
                             ArrayAccessor<NumericValue2[]> second) {
        double total = sumValues(values);
        int smallCount = 0;
        for (int k = 0; k < values.length; k++) {
            if (isSmallSlice(values, k, total)) {
                smallCount++;
            }
        }
        int length = values.length;
        if (smallCount == 0) {
            first.set(new NumericValue2[length]);
            second.set(new NumericValue2[1]);
        } else {
            first.set(new NumericValue2[length - smallCount + 1]);
            second.set(new NumericValue2[smallCount]);
        }
        int firstIdx = 0;
        int secondIdx = 0;
        for (int k = 0; k < values.length; k++) {
            if (isSmallSlice(values, k, total)) {
                second.get()[secondIdx] = values[k];
                secondIdx++;
            } else {
                first.get()[firstIdx] = values[k];
                firstIdx++;
            }
        }
        // With no small values, second holds a single zero cell, so it is never empty, and first
        // has no aggregate, so computeRadius halves the last real value's angle.
        if (smallCount == 0) {
            second.get()[0] = new NumericCell(values.length, 0.0, null);
        } else {
            first.get()[first.get().length - 1] =
                    new NumericCell(values.length, sumValues(second.get()), null);
        }
    }

    /**
     * Mode 1 picks the ranks listed in the index array, mode 2 values below scale percent of the
     * total, mode 4 values below scale itself, and any other mode the last positions counted by
     * resolveMaxSlices.
     */
    private boolean isSmallSlice(NumericValue2[] values, int i, double total) {
        int mode = options.getMaxDepth();
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 4) {
                    return i >= values.length - resolveMaxSlices(values.length);
                }
                return values[i].asDouble() < options.getScale();
            }
            // With scale 10 and a total of 200, a value of 15 is 7.5 percent and counts as small.
            return values[i].asDouble() / total * 100.0 < options.getScale();
        }
        return ArrayOps.containsInt(options.getIndexArray(), values[i].getPrimaryRank());
    }

    // Intersection points of the circle (point, r1) with the circle (center, r2); empty when they do not meet.
    private static long[] circleIntersections(long point, double r1, long center, double r2) {
        float centerX = Float.intBitsToFloat((int) center);
        int pointBits = (int) point;
        double dx = centerX - Float.intBitsToFloat(pointBits);
        double dy = PackedPoint.getY(center) - PackedPoint.getY(point);
        double distance = Math.sqrt(dy * dy + dx * dx);
        if (distance > r1 + r2) {
            return new long[0];
        }
        if (distance < Math.abs(r1 - r2)) {
            return new long[0];
        }
        // a is the distance from point along the line of centres to the chord through both
        // crossings, and h scales the half-chord onto the perpendicular. From (5, 0) with r1 = 4
        // to centre (0, 0) with r2 = 3, this gives a = 3.2, a base point of (1.8, 0), and results
        // (1.8, −2.4) and (1.8, 2.4).
        double rSq = r1 * r1;
        double a = (rSq - r2 * r2 + distance * distance) / (2.0 * distance);
        double px = Float.intBitsToFloat(pointBits) + dx * a / distance;
        double py = PackedPoint.getY(point) + dy * a / distance;
        double h = Math.sqrt(rSq - a * a) / distance;
        double ox = -dy * h;
        double oy = dx * h;
        return new long[]{
                PackedPoint.pack((float) (px + ox), (float) (py + oy)),
                PackedPoint.pack((float) (px - ox), (float) (py - oy))
        };
    }

    /**
     * Priority 1 selects a secondary pie instead of a bar, an unhalved gap, and the donut
     * connector rules.
     */
    private boolean isDonutMode() {
        return options.getPriority() == 1;
    }

    /**
     * Works on the node in context slot 4 and pops it on both exits, so the node stack stays
     * balanced.
     */
    @Override
    protected final void renderBody(RenderingContext area, RenderContext context) {
        context.pushNode(context.getSlot(4));
        if (getFirstSeries() == null) {
            context.popNode();
            return;
        }
        NumericValue2[] values = getFirstSeries().getValues().getCursor().nonNullValues();
        ArrayAccessor firstGroup = new ArrayAccessor<>(null);
        ArrayAccessor secondGroup = new ArrayAccessor<>(null);
        splitSeries(values, firstGroup, secondGroup);
        NumericValue2[] group1 = (NumericValue2[]) firstGroup.get();
        NumericValue2[] group2 = (NumericValue2[]) secondGroup.get();
        ArrayAccessor boundsA = new ArrayAccessor<>(null);
        ArrayAccessor boundsB = new ArrayAccessor<>(null);
        computeSliceBounds(area, boundsA, boundsB);
        Rectangle outer = (Rectangle) boundsA.get();
        Rectangle inner = (Rectangle) boundsB.get();
        SunburstRenderer ring = new SunburstRenderer(getFirstSeries(), context);
        double radiusTotal = computeRadius(group1, outer);
        drawPieSlices(group1, outer, radiusTotal, context.getDimensions(), ring, area.getBounds());
        if (isDonutMode()) {
            drawPieSlices(group2, inner, radiusTotal, context.getDimensions(), ring, area.getBounds());
        } else {
            drawBarSlices(group2, inner, context);
        }
        drawConnectors(radiusTotal, outer, inner, context);
        context.popNode();
    }
}
