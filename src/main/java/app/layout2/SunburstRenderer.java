/*
 * Draws pie-style shapes into the RenderContext's current node, styling each through the
 * ChartContext's data point format. drawSector emits one slice or ring slice; drawSunburst cuts a
 * sweep at quadrant boundaries and, for each piece, pairs the outer ellipse with a copy translated
 * by innerRadius along y, emitting two edge quads per piece, a band for pieces starting between 0
 * and 180 degrees, and finally the slice outline over all outer arcs. The counters leftSpan,
 * rightSpan and labelY persist across calls and choose where edge quads are inserted, so drawing
 * order changes stacking. Static helpers test points against sectors and find equal-area splits;
 * angles are in degrees.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.FloatMatrix;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Path2;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.List;

final class SunburstRenderer {
    /**
     * Only labelOffset changes these: each call adds 2 to labelY and may add 2 to one span, and
     * nothing in this class resets them, so they grow over the renderer's life.
     */
    private int leftSpan;
    private int rightSpan;
    private int labelY;

    private ChartContext theme;
    private RenderContext chartContext;

    SunburstRenderer(ChartContext theme, RenderContext chartContext) {
        this.theme = theme;
        this.chartContext = chartContext;
    }

    /**
     * Start angles in [0, 180) keep base; negative or larger ones shrink its height by offset = (1
     * - h/w) * h / 6 on each side. Example: w 200, h 100 gives offset 0.5 * 100 / 6 ≈ 8.33, so y
     * grows by 8.33 and height becomes 83.33; a circle gives offset 0, and h > w makes the offset
     * negative and the rect taller.
     */
    static Rectangle insetRect(Rectangle base, double angle) {
        if (!(angle < 0.0)) {
            if (!MathUtil.isGreaterOrEqual(angle, 180.0)) {
                return base;
            }
        }
        float offset = (1.0F - base.getHeight() / base.getWidth()) * base.getHeight() / 6.0F;
        return new Rectangle(base.getX(), base.getY() + offset, base.getWidth(), base.getHeight() - offset * 2.0F);
    }

    // Angle that splits the sector into two parts of equal area; for a circle this is simply the middle.
    static double medianAngle(double startAngle, double sweepAngle, Rectangle rect) {
        double angle;

        // Rects within 1.0 of square use the plain midpoint. Otherwise the sector is cut into thin
        // slices, their triangle areas are summed, and the first slice whose running total reaches
        // half decides the result, taken at that slice's end edge. Example: sweep 90 from 0 gives
        // 90 one-degree slices; if half is first reached at index 50, the angle is 0 + 51 * 1 = 51
        // before normalizing.
        if (!MathUtil.areClose(rect.getWidth(), rect.getHeight(), 1.0F)) {
            double[] segmentAreas = computeTriangleAreas(startAngle, sweepAngle, rect);
            int index = 0;
            double sectorArea = 0.0;
            double sum = 0.0;
            for (int i = 0; i < segmentAreas.length; i++) {
                sum += segmentAreas[i];
            }

            double halfArea = sum / 2.0;
            for (; index < segmentAreas.length; index++) {
                sectorArea += segmentAreas[index];
                if (MathUtil.isGreaterOrEqual(sectorArea, halfArea)) {
                    break;
                }
            }

            ++index;
            angle = startAngle + index * (sweepAngle / segmentAreas.length);
        } else {
            angle = startAngle + sweepAngle / 2.0;
        }
        return MathUtil.normalizeAngle(angle);
    }

    private PathElement buildLabelPath(long[] corners, int itemIndex, float fontSize) {
        // fontSize scales the fill through ShapeBuilder4.applyScale after styling, so
        // drawSegmentLabel's two quads, built with 50 and 75, get differently scaled fills.
        PathElement shape = PathElement.fromPoints(corners, false, true);
        Formats.applyStyle(shape, theme.getDataPoint(itemIndex), getOuterStyle(), itemIndex);
        shape.setFill(ShapeBuilder4.applyScale(shape.getFill(), fontSize));
        Formats.applyEffects(shape);
        return shape;
    }

    /**
     * range.horizontal is the start and range.vertical the sweep; pieces break at multiples of 90
     * and each start is reduced modulo 360. Example: start 80, sweep 30 gives (80, 10) and (90,
     * 20); start 350, sweep 20 ends at 370 and gives (350, 10) then (0, 10). A sweep ending
     * exactly on a boundary adds a zero-sweep piece, e.g. (0, 90) then (90, 0).
     */
    private static PointD[] splitByQuadrant(PointD range) {
        int next;
        double startAngle = range.horizontal % 360.0;
        double endAngle = range.vertical + startAngle;
        int startQuadrant = (int) Math.floor(startAngle / 90.0);
        int endQuadrant = (int) Math.floor(endAngle / 90.0);
        if (startQuadrant == endQuadrant) {
            return new PointD[]{new PointD(startAngle, range.vertical)};
        }
        PointD[] segments = new PointD[(endQuadrant - startQuadrant) + 1];
        for (int quadrant = startQuadrant; quadrant <= endQuadrant; quadrant = next) {
            next = quadrant + 1;
            double boundary = next * 90;
            if (boundary > endAngle) {
                boundary = endAngle;
            }
            segments[quadrant - startQuadrant] = new PointD(startAngle, (boundary - startAngle) % 360.0);
            startAngle = boundary % 360.0;
        }
        return segments;
    }

    /**
     * Returns the child index for a piece's two quads, chosen by its start angle: [-90, 90) gives
     * labelY, [90, 270) gives labelY - (leftSpan + rightSpan), 270 and above gives labelY -
     * leftSpan, below -90 gives 0. Example from fresh counters: start 0 returns 0 and leaves
     * leftSpan 2, labelY 2; start 100 then returns 2 - 2 = 0, rightSpan 2, labelY 4; start 300
     * returns 4 - 2 = 2.
     */
    private int labelOffset(PointD range) {
        int yOffset;
        if (MathUtil.isGreaterOrEqual(range.horizontal, -90.0) && range.horizontal < 90.0) {
            yOffset = labelY;
            ++leftSpan;
            ++leftSpan;
        } else if (MathUtil.isGreaterOrEqual(range.horizontal, 90.0) && range.horizontal < 270.0) {
            yOffset = labelY - (leftSpan + rightSpan);
            ++rightSpan;
            ++rightSpan;
        } else {
            yOffset = MathUtil.isGreaterOrEqual(range.horizontal, 270.0) ? labelY - leftSpan : 0;
        }
        ++labelY;
        ++labelY;
        return yOffset;
    }

    private static PathElement buildWedge(Rectangle outerRect, Rectangle innerRect, double startAngle, double sweepAngle) {
        ArcPath outerArc = new ArcPath(outerRect, startAngle, sweepAngle);
        // The inner arc runs backwards from the end angle, so the joining lines close the band
        // without the outline crossing itself.
        ArcPath innerArc = new ArcPath(innerRect, startAngle + sweepAngle, -sweepAngle);
        PathElement shape = new PathElement();
        Path2 subPath = new Path2();
        subPath.addArc(outerArc);
        subPath.addLine(outerArc.getEndPoint(), innerArc.getStartPoint());
        subPath.addArc(innerArc);
        subPath.addLine(innerArc.getEndPoint(), outerArc.getStartPoint());
        subPath.setClosed(true);
        Lists.addAndGetIndex(shape.getGeometry().getPaths(), subPath);
        return shape;
    }

    private void drawCenterLabel(Rectangle outerBounds, FloatMatrix transform, int colorIndex, double startAngle,
                                 double sweepAngle) {
        // NaN means no piece of the sweep started in [0, 180), so there is no band to draw.
        if (Double.isNaN(startAngle)) {
            return;
        }
        Rectangle innerBounds = transform.transform(outerBounds);
        PathElement wedgePath = buildWedge(outerBounds, innerBounds, startAngle, sweepAngle);
        Formats.applyStyle(wedgePath, theme.getDataPoint(colorIndex), getOuterStyle(), colorIndex);
        // The fill is prepared against the union of both ellipses' bounds, covering the whole
        // band.
        wedgePath.setFill(ShapeBuilder4.prepareImage(wedgePath.getFill(), true, Rectangle.union(outerBounds, innerBounds)));
        chartContext.currentNode().add(wedgePath);
    }

    private void drawSegmentLabel(PointD range, ArcPath arc1, ArcPath arc2, int colorIndex) {
        List<PathElement> shapeGroup = new ArrayList(2);
        // The start-edge quad runs from the outer arc's start through both centres to the inner
        // arc's end, which lies at the start angle because the inner arc is reversed; the other
        // quad mirrors it at the end angle.
        PathElement secondaryPath = this.buildLabelPath(new long[]{arc1.getStartPoint(), arc1.getCenter(), arc2.getCenter(),
                arc2.getEndPoint()}, colorIndex, 50.0F);
        PathElement primaryPath = this.buildLabelPath(new long[]{arc1.getEndPoint(), arc1.getCenter(), arc2.getCenter(),
                arc2.getStartPoint()}, colorIndex, 75.0F);
        if (MathUtil.isGreaterOrEqual(range.horizontal, 90.0) && range.horizontal < 270.0) {
            Lists.addAndGetIndex(shapeGroup, primaryPath);
            Lists.addAndGetIndex(shapeGroup, secondaryPath);
        } else {
            Lists.addAndGetIndex(shapeGroup, secondaryPath);
            Lists.addAndGetIndex(shapeGroup, primaryPath);
        }

        // Zero-sweep pieces, such as a trailing (90, 0) from splitByQuadrant, are built but not
        // inserted, and the counters stay unchanged.
        if (MathUtil.isZero(range.vertical)) {
            return;
        }
        int yPos = this.labelOffset(range);
        this.chartContext.currentNode().insertAll(yPos, shapeGroup);
    }

    private void drawPolygon(ArcPath[] arcPaths, int colorIndex) {
        // The outline chains every outer arc, then runs from the last arc's end to the first arc's
        // centre and back to its start, giving one slice over the whole sweep; arcPaths must hold
        // at least one arc.
        PathElement shapeElement = new PathElement();
        Path2 curvePath = new Path2();
        curvePath.setClosed(true);
        Lists.addAndGetIndex(shapeElement.getGeometry().getPaths(), curvePath);
        for (ArcPath currentArc : arcPaths) {
            curvePath.addArc(currentArc);
        }

        ArcPath firstArc = arcPaths[0];
        ArcPath lastArc = arcPaths[arcPaths.length - 1];
        long currentPoint = lastArc.getEndPoint();
        long initialPoint = firstArc.getCenter();
        long startPoint = firstArc.getStartPoint();
        curvePath.addPoints(new long[]{currentPoint, initialPoint, startPoint}, false);
        Formats.applyStyle(shapeElement, theme.getDataPoint(colorIndex), getOuterStyle(), colorIndex);
        Formats.applyEffects(shapeElement);
        // Wedges meet at sharp angles in the centre: their outline uses round joins (1), not mitres.
        if (shapeElement.getStroke() != null) shapeElement.getStroke().setJoin(1);
        chartContext.currentNode().add(shapeElement);
    }

    static boolean isInSector(long point, long center, double startAngle, double sweepAngle, float referenceHeight, float referenceWidth, float tolerance) {
        return isInSectorRange(point, center, startAngle, sweepAngle, referenceHeight, referenceWidth, tolerance, tolerance);
    }

    /**
     * The point must lie inside the ellipse given by referenceHeight and referenceWidth around
     * center; when both tolerances are non-zero, points inside the smaller tolerance ellipse are
     * rejected, leaving a ring. The angle test then runs on the normalized start and end.
     */
    static boolean isInSectorRange(long point, long center, double startAngle, double sweepAngle, float referenceHeight, float referenceWidth, float toleranceX, float toleranceY) {
        if (!isNearPoint(point, center, referenceHeight, referenceWidth)) {
            return false;
        }
        if (!MathUtil.isNearZero(toleranceX) && !MathUtil.isNearZero(toleranceY) && isNearPoint(point, center, toleranceX, toleranceY)) {
            return false;
        }

        double angle = angleBetween(point, center);
        // A negative sweep becomes the same sector with a positive sweep, e.g. start 30, sweep -90
        // becomes start -60, sweep 90.
        if (sweepAngle < 0.0) {
            startAngle += sweepAngle;
            sweepAngle = Math.abs(sweepAngle);
        }

        if (MathUtil.isGreaterOrEqual(sweepAngle, 360.0)) {
            return true;
        }
        double normalizedStart = MathUtil.normalizeAngle(startAngle);
        double normalizedEnd = MathUtil.normalizeAngle(sweepAngle + normalizedStart);
        boolean afterStart = MathUtil.isGreaterOrEqual(angle, normalizedStart);

        boolean inside = true;
        // The sector wraps past 360 degrees
        if (normalizedStart > normalizedEnd) {
            // Example: if the start normalizes to 300 and the end to 30, an angle of 320 passes as
            // at least the start, 10 passes as at most the end, and 200 fails both.
            if (afterStart) {
                if (MathUtil.isLessOrEqual(angle, 360.0)) {
                    return inside;
                }
            }

            inside = MathUtil.isLessOrEqual(angle, normalizedEnd);
        } else if (!afterStart || !MathUtil.isLessOrEqual(angle, normalizedEnd)) {
            inside = false;
        }

        return inside;
    }

    // True when the offset between the points lies inside the ellipse with the given radii.
    private static boolean isNearPoint(long point1, long point2, float referenceHeight, float referenceWidth) {
        // A packed point's x is the float held in its low 32 bits; y comes from PackedPoint.getY.
        // The x offset is divided by referenceHeight and the y offset by referenceWidth.
        long coordinates = PackedPoint.pack(Float.intBitsToFloat((int) point1) - Float.intBitsToFloat((int) point2), PackedPoint.getY(point1) - PackedPoint.getY(point2));
        float horizontalRatio = Float.intBitsToFloat((int) coordinates) * Float.intBitsToFloat((int) coordinates) / (referenceHeight * referenceHeight);
        float verticalRatio = PackedPoint.getY(coordinates) * PackedPoint.getY(coordinates) / (referenceWidth * referenceWidth);
        return MathUtil.isAtMost(verticalRatio + horizontalRatio, 1.0F);
    }

    // Areas of the triangles (start, end, center) of consecutive slices, computed with Heron's formula.
    private static double[] computeTriangleAreas(double startAngle, double sweepAngle, Rectangle rect) {
        if (MathUtil.isZero(sweepAngle)) {
            return new double[]{0.0};
        }
        double angleStep;
        int iterations;
        // Sweeps of 10 degrees or more use ceil(sweep) one-degree slices; smaller sweeps use ten
        // equal slices. Example: 45 gives 45 slices of 1, 4 gives 10 slices of 0.4.
        if (MathUtil.isGreaterOrEqual(sweepAngle, 10.0)) {
            angleStep = 1.0;
            iterations = (int) Math.ceil(sweepAngle);
        } else {
            angleStep = sweepAngle / 10.0;
            iterations = 10;
        }

        double[] areas = new double[iterations];
        for (int i = 0; i < areas.length; ++i) {
            ArcPath arc = new ArcPath(rect, startAngle, angleStep);
            long start = arc.getStartPoint();
            long end = arc.getEndPoint();
            long center = arc.getCenter();

            double sideA = Math.sqrt(Math.pow(Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start), 2.0) + Math.pow(PackedPoint.getY(end) - PackedPoint.getY(start), 2.0));
            double sideB = Math.sqrt(Math.pow(Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) center), 2.0) + Math.pow(PackedPoint.getY(end) - PackedPoint.getY(center), 2.0));
            double sideC = Math.sqrt(Math.pow(Float.intBitsToFloat((int) center) - Float.intBitsToFloat((int) start), 2.0) + Math.pow(PackedPoint.getY(center) - PackedPoint.getY(start), 2.0));
            double semiPerimeter = (sideA + sideB + sideC) / 2.0;

            areas[i] = Math.sqrt((semiPerimeter - sideA) * semiPerimeter * (semiPerimeter - sideB) * (semiPerimeter - sideC));
            startAngle += angleStep;
        }

        return areas;
    }

    /**
     * Fixed 360 one-degree slices; element i is the triangle of the slice starting at startAngle +
     * i, computed as in computeTriangleAreas.
     */
    static double[] computeAreaTable(double startAngle, Rectangle rect) {
        double[] areas = new double[360];
        for (int i = 0; i < 360; ++i) {
            ArcPath arc = new ArcPath(rect, startAngle, 1.0);
            long start = arc.getStartPoint();
            long end = arc.getEndPoint();
            long center = arc.getCenter();

            double sideA = Math.sqrt(Math.pow(Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start), 2.0) + Math.pow(PackedPoint.getY(end) - PackedPoint.getY(start), 2.0));
            double sideB = Math.sqrt(Math.pow(Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) center), 2.0) + Math.pow(PackedPoint.getY(end) - PackedPoint.getY(center), 2.0));
            double sideC = Math.sqrt(Math.pow(Float.intBitsToFloat((int) center) - Float.intBitsToFloat((int) start), 2.0) + Math.pow(PackedPoint.getY(center) - PackedPoint.getY(start), 2.0));
            double semiPerimeter = (sideA + sideB + sideC) / 2.0;

            areas[i] = Math.sqrt((semiPerimeter - sideA) * semiPerimeter * (semiPerimeter - sideB) * (semiPerimeter - sideC));
            startAngle += 1.0;
        }

        return areas;
    }

    private TableCellLayout getOuterStyle() {
        // The plain cell layout styles the edge quads, the band and the outline; only drawSector
        // uses the flagged layout from getInnerStyle.
        return chartContext.getLayout().getPlainCellLayout();
    }

    private TableCellLayout getInnerStyle() {
        return chartContext.getLayout().getFlaggedCellLayout();
    }

    static double angleBetween(long point1, long point2) {
        // Direction from point2 to point1: atan2 of the y then x offset, converted to degrees and
        // normalized.
        long coordinates = PackedPoint.pack(Float.intBitsToFloat((int) point1) - Float.intBitsToFloat((int) point2), PackedPoint.getY(point1) - PackedPoint.getY(point2));
        double angle = Math.atan2(PackedPoint.getY(coordinates), Float.intBitsToFloat((int) coordinates));
        return MathUtil.normalizeAngle(MathUtil.toDegrees(angle));
    }

    final void drawSector(double startAngle, double sweepAngle, Rectangle outerRect, Rectangle innerRect, int itemIndex) {
        PathElement sectorShape = new PathElement();
        Path2 sectorPath = new Path2();
        ArcPath outerArc = new ArcPath(outerRect, startAngle, sweepAngle);
        sectorPath.addArc(outerArc);
        // An empty inner rect closes the slice through the arc's centre; otherwise a reversed
        // inner arc and two lines make a ring slice.
        if (innerRect.isEmpty()) {
            sectorPath.addPoints(new long[]{outerArc.getEndPoint(), outerArc.getCenter(), outerArc.getStartPoint()}, false);
        } else {
            ArcPath innerArc = new ArcPath(innerRect, startAngle + sweepAngle, -sweepAngle);
            sectorPath.addLine(outerArc.getEndPoint(), innerArc.getStartPoint());
            sectorPath.addArc(innerArc);
            sectorPath.addLine(innerArc.getEndPoint(), outerArc.getStartPoint());
        }

        sectorPath.setClosed(true);
        Lists.addAndGetIndex(sectorShape.getGeometry().getPaths(), sectorPath);
        Formats.applyStyleAndAdd(sectorShape, chartContext.currentNode(), theme.getDataPoint(itemIndex), getInnerStyle(), itemIndex);
    }

    final void drawSunburst(float innerRadius, double startAngle, double sweepAngle, Rectangle outerRect, int itemIndex) {
        // Example: start 80, sweep 30 gives pieces (80, 10) and (90, 20); both start in [0, 180),
        // so the band gets midAngle 80 and sweep 30.
        PointD[] segments = splitByQuadrant(new PointD(startAngle, sweepAngle));
        FloatMatrix scaleMatrix = new FloatMatrix();
        scaleMatrix.translate(0.0F, innerRadius, 0);
        ArcPath[] arcs = new ArcPath[segments.length];
        double midAngle = Double.NaN;
        double newSweep = 0.0;
        for (int index = 0; index < segments.length; ++index) {
            PointD currentPoint = segments[index];
            // Each piece insets the outer rect by its own start angle, so pieces starting at 180
            // or beyond use a flatter ellipse; the band uses the original outerRect.
            Rectangle updatedOuter = insetRect(outerRect, currentPoint.horizontal);
            Rectangle updatedInner = scaleMatrix.transform(updatedOuter);
            ArcPath outerArc = new ArcPath(updatedOuter, currentPoint.horizontal, currentPoint.vertical);
            double endAngle = currentPoint.horizontal + currentPoint.vertical;
            ArcPath innerArc = new ArcPath(updatedInner, endAngle, -currentPoint.vertical);
            drawSegmentLabel(currentPoint, outerArc, innerArc, itemIndex);
            if (MathUtil.isGreaterOrEqual(currentPoint.horizontal, 0.0) && currentPoint.horizontal < 180.0) {
                newSweep += currentPoint.vertical;
                // Only the first qualifying piece sets midAngle, while the sweeps of all
                // qualifying pieces add up.
                midAngle = Double.isNaN(midAngle) ? currentPoint.horizontal : midAngle;
            }

            arcs[index] = outerArc;
        }

        drawCenterLabel(outerRect, scaleMatrix, itemIndex, midAngle, newSweep);
        drawPolygon(arcs, itemIndex);
    }
}
