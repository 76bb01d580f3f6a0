package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The date-axis side of SeriesLayout: laying a line/scatter series out against a date category
 * axis (axis type 2), and drawing the connecting line of the placed points.
 */
final class AxisPointLayout {
    private AxisPointLayout() {
    }

    /**
     * SeriesLayout.layoutPoints for a date category axis: each point sits at its date, counted in
     * the axis' base unit (AxisIndexMapper), instead of at its category slot. The value side, the
     * error bars and the label entries {element index, point index, label point, category axis}
     * follow layoutPoints. Returns null when skipOutput is set (the extents are still recorded).
     */
    static ArrayList layoutForAxisType(Canvas2 drawTarget, ElementNode2 iWindowsElement, Rect2 rect2D, float baseline, double minValue, boolean skipOutput) {
        PageView d = iWindowsElement.getContext();
        ScrollBar categoryAxis;
        ScrollBar depthAxis;
        if (iWindowsElement.getState() == 1) {
            categoryAxis = d.getHorizontalBar();
            depthAxis = d.getTitleBar();
        } else {
            categoryAxis = d.getVerticalBar();
            depthAxis = d.getFooterBar();
        }

        int unit = categoryAxis.getUnit();
        int dateSystem = d.getIndexBase();
        double valueMin = depthAxis.isLogScale() ? depthAxis.scaleValue(depthAxis.getMin()) : depthAxis.getMin();
        double valueMax = depthAxis.isLogScale() ? depthAxis.scaleValue(depthAxis.getMax()) : depthAxis.getMax();
        double baselineVal = depthAxis.isLogScale() ? depthAxis.scaleValue(minValue) : minValue;
        double valueRange = valueMax - valueMin;
        // The axis bounds are dates too: the span is counted in the base unit, one slot per unit,
        // with one more slot when the dates sit between the tick marks.
        double dateMin = AxisIndexMapper.mapIndex(unit, (int)categoryAxis.getMin(), dateSystem);
        double dateMax = AxisIndexMapper.mapIndex(unit, (int)categoryAxis.getMax(), dateSystem);
        double slots = dateMax - dateMin;
        if (categoryAxis.isBetweenTicks()) {
            slots += 1.0D;
        }
        if (slots <= 0.0D) {
            slots = 1.0D;
        }
        double slotWidth = rect2D.getWidth() / slots;

        ArrayList labels = new ArrayList();
        ArrayList points = new ArrayList();
        IntStack xValues = new IntStack();
        DataSeries2 runs = iWindowsElement.getRunQueue();
        int count = runs.getCount();
        for (int i = 0; i < count; ++i) {
            SpacingKind shape = runs.pointAt(i);
            if (shape == null || shape.isHidden() || shape.isBlank()) {
                ListUtil.add(points, null);
                xValues.push(i);
                continue;
            }

            double date = AxisIndexMapper.mapIndex(unit, (int)shape.getX(), dateSystem);
            double xOffset = slotWidth * (date - dateMin);
            if (categoryAxis.isBetweenTicks()) {
                xOffset += slotWidth / 2.0D;
            }
            double centerX = categoryAxis.isReversed() ? rect2D.getLeft() + rect2D.getWidth() - xOffset : rect2D.getLeft() + xOffset;

            double value = shape.getY();
            double scaled = depthAxis.isLogScale() ? depthAxis.scaleValue(value) : value;
            // Offset from the baseline, limited to ten times the plot height either way
            double yOffset = Math.max(-rect2D.getHeight() * 10, Math.min(rect2D.getHeight() * ((scaled - baselineVal) / valueRange), rect2D.getHeight() * 10));
            float pointX = (float)centerX;
            float pointY = !depthAxis.isReversed() ? baseline - (float)yOffset : baseline + (float)yOffset;
            Point point = new Point(pointX, pointY);

            DataSeries rowSource = iWindowsElement.getRowSourceLazy();
            if (rowSource != null) {
                rowSource.addShape(point, 0.0F, 0.0F);
            }

            DataSeries errorSource = iWindowsElement.getRowSource();
            float lowerExtent = 0.0F;
            float upperExtent = 0.0F;
            if (errorSource.getRowCount() != 2 && !shape.skipsErrorBars()) {
                double[] lower = new double[]{0.0D};
                double[] upper = new double[]{0.0D};
                ErrorBarCalculator.compute(depthAxis, errorSource, value, i, runs, count, lower, upper);
                float range = (float)valueRange;
                if (!depthAxis.isLogScale()) {
                    lowerExtent = (float)lower[0] / range * rect2D.getHeight();
                    upperExtent = (float)upper[0] / range * rect2D.getHeight();
                } else {
                    float valueExtent = (float)value / range * rect2D.getHeight();
                    lowerExtent = valueExtent - (float)lower[0] / range * rect2D.getHeight();
                    upperExtent = (float)upper[0] / range * rect2D.getHeight() - valueExtent;
                }
            }
            errorSource.addShape(point, lowerExtent, upperExtent);

            if (!skipOutput) {
                Point labelPoint = new Point(pointX, pointY);
                ListUtil.add(points, labelPoint);
                xValues.push(i);
                boolean outsideX = date < dateMin || date > dateMax;
                boolean outsideY = scaled < valueMin || scaled > valueMax;
                if (shape.getShadowFormat().isShown() && (d.includesOutOfRange() || !outsideX && !outsideY)) {
                    ListUtil.add(labels, new Object[]{iWindowsElement.getIndex(), i, labelPoint, categoryAxis});
                }
            }
        }

        if (skipOutput) {
            return null;
        }
        placePoints(drawTarget, iWindowsElement, points, xValues, rect2D);
        SeriesLayout.clampPoints(drawTarget, iWindowsElement, points, rect2D);
        return labels;
    }

    /**
     * Places the series on its points, as RadialLayout2.connectPoints and the legend keys do: each
     * point's cell gets zero-size bounds on its point, the line through the points becomes the
     * series' marker path and is stroked with the series' line format. A null entry (a hidden or
     * blank point) breaks the line, so each unbroken run of points is its own figure; xValues
     * holds the point index of each entry.
     */
    static void placePoints(Canvas2 drawTarget, ElementNode2 iWindowsElement, List points, IntStack xValues, Rect2 rect2D) {
        DataSeries2 runs = iWindowsElement.getRunQueue();
        Path2 path = new Path2();
        boolean any = false;
        ArrayList run = new ArrayList();
        int previous = -2;
        for (int k = 0, n = points.size(); k <= n; ++k) {
            Object entry = k < n ? points.get(k) : null;
            int index = k < n && k < xValues.size() ? xValues.get(k) : previous + 1;
            // A gap in the point indices breaks the line as a missing point does.
            if (entry == null || index != previous + 1) {
                if (run.size() > 1) {
                    path.startFigure();
                    path.addLines((Point[])run.toArray(new Point[run.size()]));
                    any = true;
                }
                run.clear();
            }
            if (entry != null) {
                Point point = (Point)entry;
                run.add(point);
                SpacingKind cell = runs.pointAt(index);
                if (cell != null) {
                    cell.setBounds(new Rect3(point.getX(), point.getY(), 0.0F, 0.0F));
                }
            }
            previous = index;
        }

        if (any) {
            iWindowsElement.getMarkers().setPath(path);
            ConnectorShape line = iWindowsElement.getStyles();
            if (line != null && line.isVisible()) {
                line.drawPath(path);
            }
        }
    }
}
