package app.layout;

import java.util.ArrayList;
import java.util.List;

final class RadialLayout2 {
    /**
     * Places the points of the chart node around the centre of the plot rectangle.
     *
     * @param drawContext  the drawing context used for measuring label sizes
     * @param chartNode    the chart node being laid out
     * @param canvasRect   the plot rectangle
     * @param segmentCount the number of points around the circle
     * @return label entries of the form {node index, point index, position, axis, radius}
     */
    static ArrayList computeRadialPoints(final Canvas2 drawContext, final ElementNode2 chartNode,
                                         final Rect2 canvasRect, final int segmentCount) {
        final PageView pageView = chartNode.getContext();

        // Select the category axis and the value axis
        ScrollBar primaryAxis;
        CanvasBase secondaryAxis;
        // State code 1 takes the horizontal and title bars as category and value axes; any other
        // code takes the vertical and footer bars.
        if (chartNode.getState() == 1) {
            primaryAxis = pageView.getHorizontalBar();
            secondaryAxis = pageView.getTitleBar();
        } else {
            primaryAxis = pageView.getVerticalBar();
            secondaryAxis = pageView.getFooterBar();
        }

        final ChildCollection pageOffsets = pageView.getChildren();
        pageOffsets.getCount();

        // Label entries drawn later by restorePoints
        final ArrayList<Object[]> labelMetaList = new ArrayList<>();

        // Centre of the plot rectangle
        final double centerXCanvas = canvasRect.getX() + canvasRect.getWidth() / 2.0;
        // The radius below is half the smaller of the width and the height.
        final double centerYCanvas = canvasRect.getY() + canvasRect.getHeight() / 2.0;

        // Outer radius
        final double radX = Math.min(canvasRect.getWidth(), canvasRect.getHeight()) / 2.0;

        final int nodeIndex = chartNode.indexInParent();

        // Polygon vertices, null for missing points
        final ArrayList<Point> segmentCentroids = new ArrayList<>();

        // Point indices of the polygon vertices
        final IntStack missingIndexSet = new IntStack();

        // Angular step per point in radians
        final double angleStep = 6.283185307179586 / segmentCount;

        // Point positions, the centre for missing points
        final ArrayList<Point> geometricCenters = new ArrayList<>();

        final DataSeries2 runQueue = chartNode.getRunQueue();

        // Start at the top of the circle
        double angleCursor = 1.5707963267948966;

        // Angles start at π/2 and step by 2π/segmentCount. With four points rotating clockwise
        // they land at 90°, 0°, -90° and -180°. With segmentCount 0 the loop does not run.
        for (int segIdx = 0; segIdx < segmentCount; ++segIdx) {
            final SpacingKind dataPoint = runQueue.pointAt(segIdx);

            final double radiusFraction;

            if (dataPoint != null && !dataPoint.isBlank()) {

                double segLength;
                double segBase;

                // With a stacked value axis the distance is taken from the axis top, not its base.
                // For an axis from 0 to 100, a value of 25 and radX 50 give a radius of 12.5
                // unstacked and 37.5 stacked. A zero range makes the radius infinite or NaN.
                if (secondaryAxis.isStacked()) {
                    segLength = secondaryAxis.getPrimaryLength();
                    segBase = dataPoint.getNumericValue();
                } else {
                    segLength = dataPoint.getNumericValue();
                    segBase = secondaryAxis.getBaseValue();
                }

                // Distance from the centre, scaled by the value axis range
                radiusFraction = radX * Math.abs(segLength - segBase)
                        / (secondaryAxis.getPrimaryLength() - secondaryAxis.getBaseValue());

                final double px = centerXCanvas + Math.cos(angleCursor) * radiusFraction;
                // py grows upward, so it is subtracted from the centre y, because screen y grows
                // downward.
                final double py = Math.sin(angleCursor) * radiusFraction;

                final Point segmentTip = new Point((float) px, (float) (centerYCanvas - py));
                ListUtil.add(segmentCentroids, segmentTip);
                // Every index goes into the set, whether or not its point is blank.
                missingIndexSet.push(segIdx);
                ListUtil.add(geometricCenters, segmentTip);

                dataPoint.getAnchor().moveTo((float) px, (float) (centerYCanvas - py));
                dataPoint.applyPosition();

                final Size labelSize = LabelMetrics.measureLabel(drawContext, primaryAxis, pageOffsets,
                        nodeIndex, segIdx, (int) radX);

                // Put the label outside the point along the same angle
                final double labelRadius = radiusFraction + labelSize.getWidth() / 2.0f + labelSize.getHeight() / 2.0f;
                // The label distance adds half the label's width and half its height, so a bigger
                // label sits further out.
                final double lx = centerXCanvas + Math.cos(angleCursor) * labelRadius;
                final double ly = centerYCanvas - labelRadius * Math.sin(angleCursor);

                // Keep only labels inside the page
                if (lx > 0.0 && ly > 0.0 && lx < pageView.getWidth() && ly < pageView.getHeight()) {
                    // The bounds are strict, so a label exactly on the page edge is not recorded.
                    final Object[] labelMeta = {nodeIndex, segIdx, new Point((float) lx, (float) ly), primaryAxis, radX};
                    ListUtil.add(labelMetaList, labelMeta);
                }
            } else {
                // A blank point leaves a null vertex but puts its position at the centre, so both
                // lists keep one entry per index.
                ListUtil.add(segmentCentroids, null);
                missingIndexSet.push(segIdx);
                ListUtil.add(geometricCenters, new Point((float) centerXCanvas, (float) centerYCanvas));
            }

            // After the last point, close the polygon with the first point
            if (segIdx == segmentCount - 1) {
                // The closing vertex repeats the first point at the start angle π/2.
                // segmentCentroids ends with segmentCount + 1 entries, and index 0 is added to the
                // set a second time.
                final SpacingKind firstPoint = runQueue.pointAt(0);
                if (firstPoint != null && !firstPoint.isBlank()) {
                    double closingValue;
                    final double angleDegrees;
                    if (secondaryAxis.isStacked()) {
                        closingValue = Math.abs(secondaryAxis.getPrimaryLength() - firstPoint.getNumericValue());
                        angleDegrees = radX * closingValue / (secondaryAxis.getPrimaryLength() - secondaryAxis.getBaseValue());
                    } else {
                        closingValue = Math.abs(firstPoint.getNumericValue() - secondaryAxis.getBaseValue());
                        angleDegrees = radX * closingValue / (secondaryAxis.getPrimaryLength() - secondaryAxis.getBaseValue());
                    }

                    // cos(π/2) is not exactly zero in double, so x differs from the centre only by
                    // rounding.
                    final double cosX = Math.cos(1.5707963267948966) * angleDegrees;
                    final double sinY = Math.sin(1.5707963267948966) * angleDegrees;
                    final double closingVertex = centerXCanvas + cosX;
                    final double closingVertexY = centerYCanvas - sinY;
                    final Point closingPoint = new Point((float) closingVertex, (float) closingVertexY);
                    ListUtil.add(segmentCentroids, closingPoint);
                } else {
                    ListUtil.add(segmentCentroids, null);
                }
                missingIndexSet.push(0);
            }

            // The category axis decides the direction of rotation
            if (primaryAxis.isReversed()) {
                // Increasing the angle turns counter-clockwise on screen; decreasing it turns
                // clockwise.
                angleCursor += angleStep;
            } else {
                angleCursor -= angleStep;
            }
        }

        // Mode 59 draws a polyline through geometricCenters, where blanks sit at the centre. Other
        // modes draw the polygon, with nulls leaving gaps.
        if (chartNode.getMode() != 59) {
            ChartPainter.drawPolygon(drawContext, chartNode, segmentCentroids, missingIndexSet, canvasRect);
        } else {
            connectPoints(drawContext, geometricCenters, chartNode);
        }

        return labelMetaList;
    }

    /**
     * Draws the labels collected by {@link #computeRadialPoints}.
     *
     * @param drawContext the drawing context used to render labels
     * @param pageView    the page view of the chart
     * @param labelList   the label entries produced by {@link #computeRadialPoints}
     */
    static void restorePoints(final Canvas2 drawContext, final PageView pageView, final ArrayList labelList) {
        for (int labelIdx = 0; labelIdx < labelList.size(); ++labelIdx) {
            final Object[] labelMeta = (Object[]) labelList.get(labelIdx);
            final int nodeIndex = (int) labelMeta[0];
            final int segIndex = (int) labelMeta[1];
            final Point labelPoint = (Point) labelMeta[2];
            final ChartAxis axis = (ChartAxis) labelMeta[3];
            // The radius was stored as a double and is converted back to int here.
            final int radX = d.c.a.jm.a.Conversions.toInt(labelMeta[4]);

            LabelMetrics.prepareLabel(pageView, nodeIndex, segIndex);

            ChartPainter.drawLabel(drawContext, axis, nodeIndex, segIndex, labelPoint, radX);
        }
    }

    /**
     * Connects the given points with a polyline and moves each cell to its point.
     *
     * @param drawContext the drawing context
     * @param points      the point positions
     * @param chartNode   the chart node containing the data cells
     */
    private static void connectPoints(final Canvas2 drawContext, final List points, final ElementNode2 chartNode) {
        // A line needs at least two points
        if (points.size() <= 1) {
            return;
        }

        // Point i belongs to pointAt(i), because both lists follow the same index order.
        final Point[] pointArray = new Point[points.size()];
        MathUtil2.initPoints(pointArray);

        for (int ptIdx = 0; ptIdx < points.size(); ++ptIdx) {
            final Point currentPoint = (Point) points.get(ptIdx);
            pointArray[ptIdx] = currentPoint;

            final SpacingKind cell = chartNode.getRunQueue().pointAt(ptIdx);
            if (cell != null) {
                // Zero-size bounds place each cell exactly on its point.
                cell.setBounds(new Rect3(currentPoint.getX(), currentPoint.getY(), 0.0f, 0.0f));
            }
        }

        final Path2 connectorPath = new Path2();
        connectorPath.addLines(pointArray);

        chartNode.getMarkers().setPath(connectorPath);

        chartNode.getStyles().applyTo(connectorPath);
    }
}
