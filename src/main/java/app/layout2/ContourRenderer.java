/*
 * Draws a filled contour surface from the chart's series. buildGrid projects the values into a
 * grid of points with one row per series, renderBody walks each cell of four neighbouring points,
 * and renderCell splits the cell into two triangles along a diagonal chosen by needsFlip. Each
 * triangle is clipped by buildPolygon to every band between consecutive ordinate-range bounds, and
 * the resulting shapes are collected in a PathBucket per band slot. Once every cell is done,
 * renderBody hands the non-empty buckets to a single draw command, while drawRows builds the
 * matching legend with one range label per band.
 */
package app.layout2;

import app.core.Document;
import app.core.DrawCommand2;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.LongList;
import app.core.PointPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.SparseArray;
import app.core.StringUtils2;

// Renders a contour map: each grid cell of sampled values is split into two triangles,
// which are clipped into value bands and filled per band.
final class ContourRenderer extends AbstractRenderer {
    /**
     * Each cell yields two shapes per band, one per triangle; this sizes the paths arrays and the
     * loop in storeShapes.
     */
    private static final int PAIR_STRIDE = 2;

    // Paths collected for one value band; insertion restarts at the front when the series key changes.
    private static final class PathBucket {
        /**
         * The series row whose shapes are currently being inserted; it starts at 0.
         */
        private int key;
        private Options list = new Options();
        /**
         * The number of shapes added since the key last changed, which is also the insert position
         * for the next one.
         */
        private int count;

        /**
         * Changing the key resets only the insert position, not the list, so the next row's shapes
         * go in front of earlier rows' shapes, while repeating the same key keeps appending after
         * that key's shapes. Example: key 0 adds A and B, giving [A, B]; key 1 then adds C and D,
         * giving [C, D, A, B].
         */
        public final void setKey(int newKey) {
            if (newKey == key) {
                return;
            } else {
                key = newKey;
                count = 0;
            }
        }

        /**
         * Null entries, such as a triangle with nothing inside the band, are skipped without
         * advancing the position.
         */
        public final void add(Document document) {
            if (document == null) {
                return;
            }
            list.insertAt(count, document);
            ++count;
        }

        public final Options getList() {
            return list;
        }
    }

    /**
     * NaN marks the extremes as not yet computed; getMinValue and getMaxValue fill both lazily on
     * first use.
     */
    private float minValue = Float.NaN;
    private float maxValue = Float.NaN;
    /**
     * Holds one bucket per band slot, keyed by the first index renderCell passes to storeShapes.
     */
    private SparseArray<PathBucket> buckets = new SparseArray<PathBucket>();
    /**
     * The parent, cast once, which supplies series, colours, axis and flag lookups.
     */
    private ShapeTextProps chart;

    public ContourRenderer(Parent parent) {
        super(parent);
        chart = (ShapeTextProps)parent;
    }

    /**
     * Creates the bucket on first request, so callers never get null.
     */
    private PathBucket bucketAt(int index) {
        if (buckets.get(index) == null) {
            buckets.put(index, new PathBucket());
        }
        return buckets.get(index);
    }

    // Returns the parameter t at which level lies between minValue (t = 0) and maxValue (t = 1).
    private static float inverseLerp(float minValue, float maxValue, float level) {
        // Packing the bounds as the points (0, minValue) and (1, maxValue) makes crossingValue's x
        // the wanted fraction. For minValue 2, maxValue 6 and level 3, the slope is 4 and t = (3 -
        // 2) / 4 = 0.25.
        long startPoint = PackedPoint.pack(0, minValue);
        long endPoint = PackedPoint.pack(1, maxValue);
        return crossingValue(startPoint, endPoint, level);
    }

    /**
     * Solves for the x at which the straight line through the two packed points reaches y = level,
     * reading x from the low 32 bits as float bits and y through PackedPoint.getY. A vertical line
     * returns its start x; a flat line has no single crossing and yields NaN.
     */
    private static float crossingValue(long startPoint, long endPoint, float level) {
        float endX = Float.intBitsToFloat((int)endPoint);
        float startX = Float.intBitsToFloat((int)startPoint);
        float dx = endX - startX;
        float endY = PackedPoint.getY(endPoint);
        float startY = PackedPoint.getY(startPoint);
        float dy = endY - startY;
        if (MathUtil.isNearZero(dx)) {
            return Float.intBitsToFloat((int)startPoint);
        } else if (MathUtil.isNearZero(dy)) {
            return Float.NaN;
        } else {
            float slope = dy / dx;
            return (level - PackedPoint.getY(startPoint)) / slope + Float.intBitsToFloat((int)startPoint);
        }
    }

    /**
     * True when t lies in the closed range between the two bounds, in either order, as judged by
     * MathUtil's comparisons, so callers need not sort the bounds.
     */
    private static boolean isBetween(float t, float lower, float upper) {
        return MathUtil.isAtLeast(t, lower) && MathUtil.isAtMost(t, upper) ||
            MathUtil.isAtLeast(t, upper) && MathUtil.isAtMost(t, lower);
    }

    private static boolean bothBetween(float a, float b, float lower, float upper) {
        return isBetween(a, lower, upper) && isBetween(b, lower, upper);
    }

    /**
     * One grid node: its projected position plus the value used for banding.
     */
    private final class SamplePoint {
        public float x;
        public float y;
        public float value;

        /**
         * Unpacks x from the low 32 bits as float bits, the same way crossingValue reads packed
         * points.
         */
        public SamplePoint(long packed, float value) {
            x = Float.intBitsToFloat((int)packed);
            y = PackedPoint.getY(packed);
            this.value = value;
        }
    }

    // Builds the grid of projected sample points (x, y, value), one row per series.
    /** The shift along x from one series row to the next through the depth (the plot's depth step). */
    private static float stepX(RenderingContext context) {
        return context.getFrontOffsetMatrix(1, 0).getTransX();
    }

    /** The upward shift from one series row to the next through the depth. */
    private static float stepY(RenderingContext context) {
        return -context.getFrontOffsetMatrix(1, 0).getTransY();
    }

    /**
     * Every row is mapped through one matrix that shifts by one depth step after each series. When
     * the content is reversed, the matrix starts at the last row's offset and steps back, so
     * series k gets offset count - 1 - k instead of k. Missing, NaN or excluded values become the
     * axis base value, so every node has a number to band.
     */
    private SamplePoint[][] buildGrid(RenderingContext context) {
        FloatMatrix matrix = new FloatMatrix();
        boolean reversed = chart.getContent().isReversed();
        if (reversed) {
            int offset = chart.getSeriesCollection().getCount() - 1;
            matrix.translate(stepX(context) * offset, -stepY(context) * offset, 0);
        }
        SamplePoint[][] grid = new SamplePoint[chart.getSeriesCollection().getCount()][chart.getPointCount()];
        for (int series = 0; series < chart.getSeriesCollection().getCount(); ++series) {
            ChartContext segment = chart.getSeriesCollection().get(series);
            long[] points = context.getPoints(segment);
            matrix.mapPackedPoints(points);
            for (int point = 0; point < points.length; ++point) {
                NumericValue2 number = segment.getValues().lookup(point);
                float value = NumericValue2.isNaNOrNull(number) || ExcludedValues.isExcluded(chart.first(), number.asDouble()) ?
                    (float)chart.first().getAxisScale().getBaseValue() : number.asFloat();
                grid[series][point] = new SamplePoint(points[point], value);
            }
            // Moving only after the row is stored keeps row 0 at the starting offset.
            int move = reversed ? -1 : 1;
            matrix.translate(move * stepX(context), -move * stepY(context), 0);
        }
        return grid;
    }

    // Wraps a (possibly negative) index into [0, size).
    private static int wrapIndex(int index, int size) {
        // Java's % keeps the sign of the dividend, so a negative index is lifted by size first,
        // and the second test folds results equal to size. Example with size 4: -4 gives 0 + 4 = 4
        // and then 0, -1 gives 3, and 5 gives 1.
        if (index < 0) {
            index = index % size + size;
        }
        return index >= size ? index % size : index;
    }

    // Clips the polygon to one value band [lower, upper].
    private static LongList buildPolygon(SamplePoint[] points, float lower, float upper) {
        LongList polygon = new LongList();
        // note1 and note2 become the smallest and largest vertex values. If the whole polygon sits
        // at or above upper, or at or below lower, it has no part in the band and an empty list is
        // returned.
        float note1 = points[0].value;
        float note2 = points[0].value;
        for (SamplePoint p: points) {
            note1 = Math.min(note1, p.value);
            note2 = Math.max(note2, p.value);
        }
        if (MathUtil.isAtLeast(note1, upper)  || MathUtil.isAtMost(note2, lower)) {
            return polygon;
        }
        // Walks each edge from a to b, closing back to the first vertex, and emits in-band
        // endpoints plus band crossings in travel order: lower before upper when rising, upper
        // before lower when falling. Example for a triangle valued 0, 10, 5 and band [2, 6]: edge
        // 0 to 10 gives crossings at t 0.2 and 0.6; edge 10 to 5 gives the 6 crossing at t 0.8 and
        // then vertex 5; edge 5 to 0 repeats vertex 5, which addPoint drops, then adds the 2
        // crossing at t 0.6, five points in all.
        for (int i = 0; i < points.length; ++i) {
            SamplePoint a = points[i];
            SamplePoint b = i + 1 < points.length ? points[i + 1] : points[0];
            // When both endpoints are in the band the whole edge is kept; b comes back as the next
            // edge's a, and addPoint drops that repeat.
            if (bothBetween(a.value, b.value, lower, upper)) {
                addPoint(polygon, PackedPoint.pack(a.x, a.y));
                addPoint(polygon, PackedPoint.pack(b.x, b.y));
            } else {
                if (isBetween(a.value, lower, upper)) {
                    addPoint(polygon, PackedPoint.pack(a.x, a.y));
                }
                if (a.value < b.value) {
                    addCrossing(lower, a, b, polygon);
                    addCrossing(upper, a, b, polygon);
                } else {
                    addCrossing(upper, a, b, polygon);
                    addCrossing(lower, a, b, polygon);
                }
                if (isBetween(b.value, lower, upper)) {
                    addPoint(polygon, PackedPoint.pack(b.x, b.y));
                }
            }
        }
        // Drop the closing point when it repeats the first one.
        if (polygon.size() > 1 && FixedMath.equalPoints(polygon.get(0), polygon.get(polygon.size() - 1))) {
            polygon.removeAt(polygon.size() - 1);
        }
        return polygon;
    }

    /**
     * Formats the polygon with the band's style index. In flag mode the clip is cleared after the
     * path is finished, so scale has no effect there; otherwise the clip is scaled before
     * finishPath runs.
     */
    private PathElement createShape(LongList points, int index, float scale, FormatState2 format, RenderContext ctx) {
        PathElement container = PathElement.create(points, false, true);
        Formats.applyFormat(container, format, null, ctx.getLayout().getPlainCellLayout(), index);
        if (chart.isFlagSet()) {
            Formats.finishPath(container);
            container.setClip(null);
        } else {
            container.setClip(ShapeBuilder4.applyScale(container.getClip(), scale));
            Formats.finishPath(container);
        }
        container.getPath().setFlags(1);
        return container;
    }

    /**
     * Returns null when the triangle has no part in the band, and PathBucket.add then skips it.
     */
    private PathElement clipAndBuild(SamplePoint[] points, float n1, float n2, int index, float scale, RenderContext ctx) {
        LongList polygon = buildPolygon(points, n1, n2);
        if (polygon.size() == 0) {
            return null;
        }
        return createShape(polygon, index, scale, chart.getColor().getMatrix(index), ctx);
    }

    /**
     * Only a bound lying between the edge's two values produces a point. t is the fraction along a
     * to b at which the value reaches note, and the position is interpolated with it; for example,
     * values 0 and 10 with note 2 give t 0.2.
     */
    private static void addCrossing(float note, SamplePoint a, SamplePoint b, LongList polygon) {
        if (!isBetween(note, a.value, b.value)) {
            return;
        }
        float t = inverseLerp(a.value, b.value, note);
        addPoint(polygon, PackedPoint.pack(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t));
    }

    private void renderCell(int series, RenderingContext context, SamplePoint[] actualPoints, RenderContext ctx) {
        // When mode is true the cell is split through slots 0 and 2; mode also decides the order
        // in which storeShapes files the pair.
        boolean mode = needsFlip(actualPoints, context);
        boolean ordered = context.getOrientation() == 0;
        SamplePoint[] points1, points2;
        if (mode) {
            // Split the quad into triangles A0A1A2 and A0A3A2.
            points1 = new SamplePoint[]{ actualPoints[0], actualPoints[1], actualPoints[2] };
            points2 = new SamplePoint[]{ actualPoints[0], actualPoints[3], actualPoints[2] };
        } else {
            // Split the quad into triangles A1A2A3 and A1A0A3.
            points1 = new SamplePoint[]{ actualPoints[1], actualPoints[2], actualPoints[3] };
            points2 = new SamplePoint[]{ actualPoints[1], actualPoints[0], actualPoints[3] };
        }
        // Per-triangle scale values for the clip, computed once per cell and reused for every
        // band.
        float[] offsetRewrite = labelOffsets(actualPoints, mode);
        for (int i = 0; i < context.getOrdinateRange().length - 1; ++i) {
            float n1 = context.getOrdinateRange()[i].asFloat();
            float n2 = context.getOrdinateRange()[i + 1].asFloat();

            // With orientation 0 the style index runs backwards: with five bounds (four bands),
            // band 0 gets index 3 and band 3 gets index 0.
            int index = ordered ? context.getOrdinateRange().length - (i + 2) : i;
            if (chart.isFlagSet()) {
                // In flag mode the two clipped triangles are merged when they meet along an edge,
                // which leaves path2 empty, so only one shape is made. Both shapes use the first
                // scale, which createShape ignores in this mode.
                LongList path1 = buildPolygon(points1, n1, n2), path2 = buildPolygon(points2, n1, n2);
                joinPaths(path1, path2);
                PathElement[] paths = new PathElement[PAIR_STRIDE];
                if (path1.size() > 0) {
                    paths[0] = createShape(path1, index, offsetRewrite[0], chart.getColor().getMatrix(index), ctx);
                }
                if (path2.size() > 0) {
                    paths[1] = createShape(path2, index, offsetRewrite[0], chart.getColor().getMatrix(index), ctx);
                }
                // Flag mode files the pair under slot length - i, which runs from length down to
                // 2, while the other branch uses i.
                storeShapes(mode, context.getOrdinateRange().length - i, series, paths);
            } else {
                PathElement[] paths = new PathElement[PAIR_STRIDE];
                paths[0] = clipAndBuild(points1, n1, n2, index, offsetRewrite[0], ctx);
                paths[1] = clipAndBuild(points2, n1, n2, index, offsetRewrite[1], ctx);
                storeShapes(mode, i, series, paths);
            }
        }
    }

    /**
     * Skips a point equal to the last one added, so shared edge endpoints and crossings that land
     * on a vertex are not doubled.
     */
    private static void addPoint(LongList polygon, long point) {
        if (polygon.size() == 0 || !FixedMath.equalPoints(point, polygon.get(polygon.size() - 1))) {
            polygon.add(point);
        }
    }

    // Merges the two clipped triangles into one polygon when they share exactly two points.
    private static void joinPaths(LongList path1, LongList path2) {
        // Records every pair of matching points between the two polygons; each match packs path1's
        // index in the low half and path2's index in the high half, which is how the reads below
        // take it apart.
        if (path1.size() == 0 || path2.size() == 0) {
            return;
        }
        LongList points = new LongList();
        for (int i = 0; i < path1.size(); ++i) {
            for (int j = 0; j < path2.size(); ++j) {
                if (FixedMath.equalPoints(path1.get(i), path2.get(j))) {
                    points.add(PointPacker.pack(i, j));
                }
            }
        }
        // Exactly two matches mean a shared edge; any other count leaves both paths as they are.
        if (points.size() != 2) {
            return;
        }
        LongList combined = new LongList();
        // Walks path1 from the first shared point round to the second, then path2 from the second
        // back to the first, forming one ring. Example: a four-point path1 sharing its indices 1
        // and 2 with indices 0 and 2 of a three-point path2 gives 1, 0, 3, 2 from path1 and 2, 1,
        // 0 from path2, seven points in which the shared points appear twice.
        appendRange(path1, combined, (int)points.get(0), (int)points.get(1));
        appendRange(path2, combined, (int)(points.get(1) >> 32), (int)(points.get(0) >> 32));
        // The result lives in path1 and path2 is left empty, which renderCell's size check relies
        // on to skip the second shape.
        path1.clear();
        path2.clear();
        path1.addAll(combined);
    }

    /**
     * Copies all source.size() points, beginning at start. Start 0 with end last copies forward,
     * and start last with end 0 copies backward. Otherwise it walks backward, wrapping, when start
     * < end and forward when start > end, so with neighbouring start and end the walk finishes on
     * end. Example: size 4, start 2, end 1 gives 2, 3, 0, 1.
     */
    private static void appendRange(LongList source, LongList destination, int start, int end) {
        if (start == 0 && end == source.size() - 1) {
            destination.addAll(source);
        } else if (end == 0 && start == source.size() - 1) {
            for (int i = source.size() - 1; i >= 0; --i) {
                destination.add(source.get(i));
            }
        } else {
            if (start < end) {
                for (int currentI = 0; currentI < source.size(); ++currentI) {
                    destination.add(source.get(wrapIndex(start, source.size())));
                    --start;
                }
            } else {
                for (int currentI = 0; currentI < source.size(); ++currentI) {
                    destination.add(source.get(wrapIndex(start, source.size())));
                    ++start;
                }
            }
        }
    }

    /**
     * Adds one legend entry whose sample line uses the style for the given index, the same kind of
     * index renderCell passes to createShape.
     */
    private void drawLabel(LabelLayout text, RenderContext ctx, int index, String label) {
        text.addLabel(DrawableFactory.createLine(chart.getColor().getMatrix(index), index, text.getHeaderSize(),
            chart.isFlagSet(), ctx), label);
    }

    /**
     * Files the pair in the bucket for slot series under key row. With mode false the pair is
     * stored in reverse, second triangle first.
     */
    private void storeShapes(boolean mode, int series, int row, PathElement[] paths) {
        PathBucket bucket = bucketAt(series);
        bucket.setKey(row);
        for (int i = 0; i < PAIR_STRIDE; ++i) {
            bucket.add(paths[mode ? i : PAIR_STRIDE - (i + 1)]);
        }
    }

    /**
     * Returns true only when both values fall inside one and the same band. Example with bounds 0,
     * 5, 10: 2 and 4 give true, while 2 and 7 give false.
     */
    private static boolean crossesAnyBand(float top, float bottom, RenderingContext context) {
        boolean crosses = false;
        for (int note = 0; note < context.getOrdinateRange().length - 1; ++note) {
            float n1 = context.getOrdinateRange()[note].asFloat();
            float n2 = context.getOrdinateRange()[note + 1].asFloat();
            crosses |= bothBetween(top, bottom, n1, n2);
        }
        return crosses;
    }

    // Decides which diagonal splits the cell: true for the diagonal through slots 0 and 2.
    private static boolean needsFlip(SamplePoint[] iterationPoints, RenderingContext context) {
        // Records the first slot holding the smallest value and the first holding the largest;
        // ties keep the earlier slot because the comparisons are strict.
        float minValue = iterationPoints[0].value, maxValue = iterationPoints[0].value;
        int minIndex = 0, maxIndex = 0;
        for (int i = 0; i < iterationPoints.length; ++i) {
            if (minValue > iterationPoints[i].value) {
                minValue = iterationPoints[i].value;
                minIndex = i;
            }
            if (maxValue < iterationPoints[i].value) {
                maxValue = iterationPoints[i].value;
                maxIndex = i;
            }
        }
        // For any orientation other than 0 only the maximum matters: the cell is split through
        // slots 0 and 2 when the maximum sits on one of them.
        if (context.getOrientation() != 0) {
            return maxIndex == 0 || maxIndex == 2;
        }
        // Otherwise the 0-2 diagonal is chosen when the minimum lies on it or its two ends share a
        // band, but never when the ends of the 1-3 diagonal share a band. Example: values 1, 8, 9,
        // 2 with bounds 0, 5, 10 put the minimum at slot 0 and slots 1 and 3 in different bands,
        // so the result is true.
        boolean extreme1 = minIndex == 0 || minIndex == 2;
        boolean cross1 = crossesAnyBand(iterationPoints[0].value, iterationPoints[2].value, context);
        boolean cross2 = crossesAnyBand(iterationPoints[1].value, iterationPoints[3].value, context);
        return (extreme1 || cross1) && !cross2;
    }

    // Returns two values derived from the local slope of the cell, one per triangle.
    private float[] labelOffsets(SamplePoint[] cell, boolean mode) {
        // rowHeight is one point step in unit terms, and each offset is a value difference across
        // the cell divided by the global value range (0 when that range is 0). For a positive
        // rowHeight, sin(atan2(rowHeight, offset)) lies in (0, 1], so after the sign and 40 * s +
        // 60 each result lies in [20, 100]; a flat cell gives exactly 100 or 20. The second
        // triangle's value comes first in the array.
        float rowHeight = 1f / chart.getPointCount();
        float range = getMaxValue() - getMinValue();
        float offset1 = range == 0 ? 0 : (cell[0].value - cell[3].value) / range;
        float offset2 = range == 0 ? 0 : (cell[1].value - cell[2].value) / range;
        float value1 = mode ? cell[0].value : cell[1].value, value2 = mode ? cell[2].value : cell[3].value;
        // avg is the midpoint of the chosen diagonal's values; delta1 and delta2 compare the two
        // off-diagonal vertices with it, and a delta of 0 counts as negative.
        float avg = (value1 + value2) / 2;
        float delta1 = (mode ? cell[1].value : cell[0].value) - avg;
        float delta2 = avg - (mode ? cell[3].value : cell[2].value);
        float sign1 = delta1 > 0 ? 1 : -1, sign2 = delta2 > 0 ? 1 : -1;
        float slope1 = (float)Math.sin(Math.atan2(rowHeight, offset1)) * sign1;
        float slope2 = (float)Math.sin(Math.atan2(rowHeight, offset2)) * sign2;
        return new float[]{ slope2 * 40.0F + 60.0F, slope1 * 40.0F + 60.0F };
    }

    /**
     * Both getters run the same scan, which fills both extremes. If no series has a usable value
     * they stay NaN, and the scan repeats on every call.
     */
    private float getMinValue() {
        if (Float.isNaN(minValue)) {
            computeExtrema();
        }
        return minValue;
    }

    private float getMaxValue() {
        if (Float.isNaN(maxValue)) {
            computeExtrema();
        }
        return maxValue;
    }

    /**
     * Scans every point of every series, skipping null and NaN values; the first usable value
     * seeds both extremes.
     */
    private void computeExtrema() {
        for (ChartContext dataSeries: chart.getSeriesCollection()) {
            for (int point = 0; point < dataSeries.size(); ++point) {
                NumericValue2 number = dataSeries.getValues().lookup(point);
                if (NumericValue2.isNaNOrNull(number)) {
                    continue;
                }
                maxValue = Float.isNaN(maxValue) ? number.asFloat() : Math.max(maxValue, number.asFloat());
                minValue = Float.isNaN(minValue) ? number.asFloat() : Math.min(minValue, number.asFloat());
            }
        }
    }

    @Override
    protected final void drawRows(LabelLayout text, RenderContext ctx) {
        ChartSeries2 strip;
        // When the first series is live, a copy is set up with the resolved layout area and fed
        // the values of every series, so its axis scale points cover all of them. A deleted first
        // series is used as it is.
        if (!chart.first().isDeleted()) {
            strip = chart.first().cloneSeries();
            strip.setArea(chart.getChart().resolveLayout(chart, new Rectangle(0L, ctx.getDimensions()),
                ctx, true));
            strip.setLayoutHelper(ctx);
            strip.setTickSpacing(true);
            strip.setDataRange(chart.isDonut());
            for (ChartContext series:  chart.getSeriesCollection()) {
                strip.getAxisScale().addLabelsFrom(series.getValues(), null, series.size());
            }
        } else {
            strip = chart.first();
        }
        // ordered1 together with the axis reversal decides whether the bounds are walked upward or
        // downward; either way each label names a band as its lower and upper bound.
        boolean ordered1 = text.getLayoutType() == 1 || text.getLayoutType() == 4;
        if (strip.isReversed() ^ ordered1) {
            for (int i = 0; i < strip.getAxisScale().getPoints().length - 1; ++i) {
                // Example: points 0, 10, 20 give the labels 0-10 and 10-20, as formatted by
                // StringUtils2. Without ordered1 the indices are flipped, so 0-10 gets index 1.
                String label1 = StringUtils2.format("{0}-{1}", strip.getAxisScale().getPoints()[i].asFloat(),
                    strip.getAxisScale().getPoints()[i + 1].asFloat());
                int note1 = ordered1 ? i : strip.getAxisScale().getPoints().length - (i + 2);
                drawLabel(text, ctx, note1, label1);
            }
        } else {
            // Walks from the top band down, labelling the band between points i - 1 and i with
            // index i - 1, or with length - (i + 1) when ordered1 holds.
            for (int i = strip.getAxisScale().getPoints().length - 1; i > 0; --i) {
                String label1 = StringUtils2.format("{0}-{1}", strip.getAxisScale().getPoints()[i - 1].asFloat(),
                    strip.getAxisScale().getPoints()[i].asFloat());
                int note1 = ordered1 ? strip.getAxisScale().getPoints().length - (i + 1) : i - 1;
                drawLabel(text, ctx, note1, label1);
            }
        }
    }

    @Override
    protected final void drawHeaderRow(LabelLayout text, RenderContext ctx) {
        // The header row shows the same band list as the body rows.
        drawRows(text, ctx);
    }

    @Override
    protected final void renderBody(RenderingContext context, RenderContext ctx) {
        // Cells pair neighbouring series rows and neighbouring points, so with fewer than two
        // series or two points nothing is put into the buckets.
        SamplePoint[][] grid = buildGrid(context);
        for (int series = 0; series < chart.getSeriesCollection().getCount() - 1; ++series) {
            for (int point = 0; point < chart.getPointCount() - 1; ++point) {
                // The slot order goes round the cell: (row, point), (next row, point), (next row,
                // next point), (row, next point). needsFlip, labelOffsets and renderCell's
                // triangle split all depend on this order.
                SamplePoint[] iterationPoints = new SamplePoint[]{ grid[series][point], grid[series + 1][point],
                    grid[series + 1][point + 1], grid[series][point + 1] };
                renderCell(series, context, iterationPoints, ctx);
            }
        }
        DrawCommand2 drawCommand = ctx.getSlot(7);
        // Each non-empty bucket's whole list goes to this one command, in bucket order, reversed
        // when the orientation is 0.
        for (int i = 0; i < buckets.size(); ++i) {
            int index = context.getOrientation() == 0 ? buckets.size() - (i + 1) : i;
            PathBucket bucket = buckets.valueAt(index);
            if (bucket.getList().size() > 0) {
                drawCommand.add(bucket.getList());
            }
        }
    }
}
