/*
 * Lays out the chart's axis entries over a plot area for one render. execute resets every axis and
 * binds each paired child to its two axes. For each paired child it picks counterpart axes,
 * computes a shared rectangle once from the first such child and feeds category and value labels
 * into the axis scales. It then replaces visible offset axes with their counterparts, adds spacing
 * points near zero limits, computes one final area for all axes and finally replaces visible
 * non-offset axes. The bounds and render context are shared by all steps, and every step reads the
 * chart data afresh through the context's owner section.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Lists;
import app.core.MathUtil;
import app.core.Rectangle;
import app.core.IntKeyDictionary;
import java.util.ArrayList;
import java.util.Iterator;

final class Shapes {
    private Rectangle bounds;
    private RenderContext context;

    Shapes(Rectangle rectangle, RenderContext renderContext) {
        this.bounds = rectangle;
        this.context = renderContext;
    }

    private ChartPlotArea getDataSet() {
        // There is no caching, so each call sees whatever chart data the section holds at that
        // moment, including axes replaced earlier by setAxis.
        return context.getOwner().getSection().getChartData();
    }

    private static boolean isOppositeSigned(ChartSeries2 chartSeries2) {
        // This is true only when the scale holds exactly two points and exactly one of them is
        // zero. Points 0 and 50 give true, while 0 and 0, or 10 and 50, give false.
        if (chartSeries2.getAxisScale().getPointSet().getCount() != 2) {
            return false;
        }
        return MathUtil.isZero(((NumericValue2) chartSeries2.getAxisScale().getPointSet().get(0)).asDouble()) ^ MathUtil.isZero(((NumericValue2) chartSeries2.getAxisScale().getPointSet().get(1)).asDouble());
    }

    private ChartSeries2 findCounterpart(ChartSeries2 chartSeries2) {
        // An axis that is not visible, or whose model is grouped, is its own counterpart.
        if (!chartSeries2.isVisible() || chartSeries2.getModel().isGrouped()) {
            return chartSeries2;
        }
        ChartSeries2 chartSeries22 = null;
        for (ChartSeries2 next : getDataSet().getAxes()) {
            // Candidates share the input's offset flag, and a marked offset input accepts only
            // marked candidates.
            if (next.isOffset() == chartSeries2.isOffset() && (!chartSeries2.isMarked() || !chartSeries2.isOffset() || next.isMarked())) {
                // For an offset input the fallback is the first candidate; otherwise each
                // candidate overwrites it, so the last one wins. With no candidate at all the
                // method returns null.
                if (!chartSeries2.isOffset() || chartSeries22 == null) {
                    chartSeries22 = next;
                }
                // The first candidate that is not visible and whose model is not excluded wins at
                // once, except for an offset input whose model type is 6, which falls back
                // instead.
                if (!next.isVisible() && !next.getModel().isExcluded() && (chartSeries2.getModel().getType() != 6 || !chartSeries2.isOffset())) {
                    return next;
                }
            }
        }
        return chartSeries22;
    }

    private static int computeLayer(Parent parent) {
        // The result is the largest per-series count. A series whose categories and values are
        // both anchored and valid uses the smaller anchor depth plus one, so depths 3 and 5 give
        // 4.
        int iMax = 0;
        for (ChartContext chartContext : parent.getSeriesCollection()) {
            int count = chartContext.getPointCount();
            if (chartContext.getCategories().isLinked() && !chartContext.getCategories().isEmpty() && chartContext.getCategories().getAnchor().isValid() && !chartContext.getValues().isEmpty() && chartContext.getValues().getAnchor().isValid()) {
                count = Math.min(chartContext.getCategories().getAnchor().getDepth(), chartContext.getValues().getAnchor().getDepth()) + 1;
            }
            iMax = Math.max(iMax, count);
        }
        return iMax;
    }

    private static void alignEnds(ChartSeries2 chartSeries2, ChartSeries2 chartSeries22) {
        // When the first axis's model has visible series, each child of the second axis copies the
        // primary series' categories. Otherwise the constraint rules of the first axis are applied
        // to each child's own categories.
        RouteHandle registeredPoint = chartSeries2.getModel().getVisibleSeries().size() > 0 ? chartSeries2.getModel().getPrimarySeries().getCategories() : null;
        Iterator<ChartContext> it = chartSeries22.getChildren2().iterator();
        while (it.hasNext()) {
            RouteHandle sourceHandle = it.next().getCategories();
            if (registeredPoint == null) {
                applyConstraint(sourceHandle, chartSeries2);
            } else {
                sourceHandle.copyFrom(registeredPoint);
            }
        }
    }

    /**
     * Does nothing unless the axis has display units (a divisor other than 1). NaN and null cells
     * keep their divisor.
     */
    private static void applyOffsets(ChartSeries2 chartSeries2, ChartContext chartContext) {
        if (chartSeries2.getDisplayUnitDivisor() == 1.0) {
            return;
        }
        for (int i = 0; i < chartContext.getPointCount(); i++) {
            NumericCell numericCell = Casts.tryCast(chartContext.getValues().getCursor().valueAtIndex(i), NumericCell.class);
            if (!NumericValue2.isNaNOrNull(numericCell)) {
                numericCell.setDivisor(chartSeries2.getDisplayUnitDivisor());
            }
        }
    }

    private void swapWithCounterparts(boolean offset) {
        // Matches are gathered before any replacement, so axes swapped in by replaceNode through
        // setAxis are not reconsidered in the same pass.
        ArrayList arrayList = new ArrayList();
        for (ChartSeries2 chartSeries2 : getDataSet().getAxes()) {
            if (chartSeries2.isOffset() == offset && chartSeries2.isVisible()) {
                Lists.addAndGetIndex(arrayList, chartSeries2);
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ChartSeries2 chartSeries22 = (ChartSeries2) it.next();
            ChartSeries2 counterpart = findCounterpart(chartSeries22);
            if (counterpart != chartSeries22) {
                replaceNode(counterpart, chartSeries22);
            }
        }
    }

    private void swapAll(boolean offset) {
        // With fewer than two chart children, or no axes at all, no swapping happens.
        if (getDataSet().getChildren().size() < 2 || getDataSet().getAxes().size() == 0) {
            return;
        }
        swapWithCounterparts(offset);
    }

    private Rectangle adjustBounds(Rectangle rectangle, Rectangle rectangle2, Parent parent, RenderContext renderContext) {
        LayoutPair layoutPair = (LayoutPair) parent;
        // The rectangle comes back unchanged unless the root is not empty, the parent is neither
        // excluded nor grouped, and its first axis is offset and not visible.
        if (isRootEmpty() || parent.isExcluded() || parent.isGrouped() || layoutPair.first().isVisible() || !layoutPair.first().isOffset()) {
            return rectangle;
        }
        // the placer returns the label extent as float bits
        float labelExtent = Float.intBitsToFloat((int) new CffWriter(renderContext, isRootEmpty(), layoutPair.second(), layoutPair.first().getDirection().getOrientation(), parent, rectangle2).layoutFeatures(renderContext.getWidth(), false, layoutPair.first(), rectangle2.getWidth())) + layoutPair.first().getLabelOffset();
        // The label extent is always taken off the width, but the left edge moves only when the
        // effective position is 1. With x = 10, width = 200 and an extent of 30, position 1 gives
        // x 40 and width 170, and any other position keeps x 10 with width 170.
        float left = layoutPair.first().getEffectivePosition() == 1 ? rectangle.getX() + labelExtent : rectangle.getX();
        float width = rectangle.getWidth() - labelExtent;
        return new Rectangle(left, rectangle.getY(), width, rectangle.getHeight());
    }

    private void replaceNode(ChartSeries2 chartSeries2, ChartSeries2 chartSeries22) {
        // The copy takes the replaced axis's order and series index but keeps the counterpart's
        // style. Its marker data and data are cleared and it is made visible before it is stored
        // in the replaced axis's slot.
        ChartSeries2 chartSeriesCopyChart = chartSeries2.cloneSeries();
        chartSeriesCopyChart.setOrder(chartSeries22.getOrder());
        chartSeriesCopyChart.cachedCopy(chartSeries22.getSeriesIndex());
        chartSeriesCopyChart.setStyle(chartSeries2.getStyle());
        chartSeriesCopyChart.setMarkerData(null);
        chartSeriesCopyChart.setData(null);
        chartSeriesCopyChart.setVisible(true);
        getDataSet().setAxis(chartSeriesCopyChart.getOrder(), chartSeriesCopyChart);
        chartSeries22.isMarked();
    }

    private static void transferPorts(ChartSeries2 chartSeries2, ChartSeries2 chartSeries22, ChartContext chartContext) {
        // For each displayable trendline, the fit series labels go to the first axis's scale and
        // the curve series labels go to the second, each using its full cursor count.
        for (TrendlineFit trendlineFit : chartContext.getTrendlines()) {
            if (trendlineFit.isDisplayable()) {
                chartSeries2.getAxisScale().addLabelsFrom(trendlineFit.getFitSeries(), null, trendlineFit.getFitSeries().getCursor().getCount());
                chartSeries22.getAxisScale().addLabelsFrom(trendlineFit.getCurveSeries(), null, trendlineFit.getCurveSeries().getCursor().getCount());
            }
        }
    }

    private static void expandNode(ChartSeries2 chartSeries2, ChartContext chartContext) {
        // Expansion applies only to a percent axis whose scale has no points yet and whose
        // categories are non-empty, unlinked and on side 1.
        if (!chartSeries2.isPercent() || chartSeries2.getAxisScale().hasPoints() || chartContext.getCategories().isEmpty() || chartContext.getCategories().isLinked() || chartContext.getCategories().getSide() != 1) {
            return;
        }
        chartSeries2.setLayoutCache(new ExpandAction(chartSeries2));
        // Both values are truncated to int with a floor of 1, so an autoScale of 0.4 gives 1 and
        // 3.7 gives 3.
        chartSeries2.getTickOptions().setValue(Math.max(1, (int) chartSeries2.getAutoScale()));
        chartSeries2.setMinorUnit(Math.max(1, (int) chartSeries2.getScalar()));
    }

    private static void adjustSpacing(ChartSeries2 chartSeries2, RouteHandle routeHandle, boolean z) {
        if (!isOppositeSigned(chartSeries2)) {
            return;
        }
        int i = 0;
        IntKeyDictionary<NumericValue2> values = chartSeries2.getAxisScale().getPointSet();
        // z chooses the scale's second point as the limit, otherwise the first; the scan runs only
        // when that chosen point is zero.
        double limit = ((NumericValue2) (z ? values.get(1) : values.get(0))).asDouble();
        if (MathUtil.isZero(limit) && routeHandle.getCursor() != null) {
            double previous = Double.NaN;
            // The loop stops at count - 2 because each step also reads the value at i + 1.
            while (i < routeHandle.getCursor().getCount() - 1) {
                NumericCell numericCell = Casts.tryCast(routeHandle.lookup(i), NumericCell.class);
                if (!NumericValue2.isNaNOrNull(numericCell)) {
                    double value = numericCell.asDouble();
                    NumericValue2 numericValue2Lookup = routeHandle.lookup(i + 1);
                    // A cell is tested only if it has an earlier numeric value, a numeric next
                    // value and equals the limit, and is not flat with both neighbours. Otherwise
                    // it becomes the new previous value.
                    if (Double.isNaN(previous) || NumericValue2.isNaNOrNull(numericValue2Lookup) || !MathUtil.isEqual(value, limit) || (MathUtil.isEqual(value, previous) && MathUtil.isEqual(value, numericValue2Lookup.asDouble()))) {
                        previous = value;
                    } else {
                        double nextGap = value - numericValue2Lookup.asDouble();
                        double previousGap = value - previous;
                        // The first cell that passes the test adds one point and ends the scan.
                        // For example, with z true and values -2, 0, -5, the gaps are 5 and 2, so
                        // a point of 0.2 is added.
                        if (isWithinTolerance(z, nextGap, previousGap)) {
                            setSpacingLimit(z, nextGap, previousGap, chartSeries2, numericCell);
                            return;
                        }
                    }
                }
                i++;
            }
        }
    }

    private void processLink(ChartContext chartContext, ChartSeries2 chartSeries2, ChartSeries2 chartSeries22, int i) {
        // Both category handles get the axis's label constraints before any labels are read from
        // them.
        applyConstraint(chartContext.getCategoryValues(), chartSeries2);
        applyConstraint(chartContext.getCategories(), chartSeries2);
        if (!chartContext.getCategories().isEmpty() || !chartSeries2.getAxisScale().hasPoints()) {
            expandNode(chartSeries2, chartContext);
            // Category labels are added when the scale is still empty, the series is at level 0 or
            // the series is forced. All of this is skipped when the categories are empty but the
            // scale already has points.
            if (!chartSeries2.getAxisScale().hasPoints() || chartContext.getLevel() == 0 || chartContext.isForced()) {
                chartSeries2.getAxisScale().addLabelsFrom(chartContext.getCategoryValues(), chartContext.getXErrorBars(), i);
            }
        }
        // Values use the full point count when there is not exactly one plot or the series is
        // standalone; otherwise they use the layer count i from computeLayer.
        chartSeries22.getAxisScale().addLabelsFrom(chartContext.getValues(), chartContext.getYErrorBars(), (getDataSet().getPlots().size() != 1 || chartContext.isStandalone()) ? chartContext.getPointCount() : i);
        applyOffsets(chartSeries22, chartContext);
        transferPorts(chartSeries2, chartSeries22, chartContext);
    }

    private static void applyConstraint(RouteHandle routeHandle, ChartSeries2 chartSeries2) {
        // Unmarked axes are left alone, and so are linked handles on percent axes.
        if (!chartSeries2.isMarked()) {
            return;
        }
        if (chartSeries2.isPercent() && routeHandle.isLinked()) {
            return;
        }
        // A style 2 axis with a non-empty handle on side 2 is skipped; labels are applied only to
        // non-empty handles whose cursor kind is 2.
        if (chartSeries2.getStyle() != 2 || routeHandle.isEmpty() || routeHandle.getSide() != 2) {
            if (!routeHandle.isEmpty() && routeHandle.getCursor().getKind() == 2) {
                // Labels are held back only for a style 0 axis with a linked handle, a model that
                // is not excluded and an enabled data set whose format is not time-only.
                if (chartSeries2.getStyle() != 0 || !routeHandle.isLinked() || chartSeries2.getModel().isExcluded() || chartSeries2.getDataSet() == null || FormatCodes.isTimeOnly(chartSeries2.getDataSet().getValue()) || !chartSeries2.getDataSet().isEnabled()) {
                    routeHandle.getCursor().applyLabels(chartSeries2.getLabel(), chartSeries2.getDataSet() == null || chartSeries2.getDataSet().isEnabled());
                }
            }
        }
    }

    private void processLinks(Parent parent, ChartSeries2 chartSeries2, ChartSeries2 chartSeries22, int i) {
        for (ChartContext chartContext : parent.getSeriesCollection()) {
            if (chartContext.isVisible()) {
                processLink(chartContext, chartSeries2, chartSeries22, i);
            }
        }
    }

    private static void setSpacingLimit(boolean z, double nextGap, double previousGap, ChartSeries2 chartSeries2, NumericCell numericCell) {
        // A zero gap borrows the other one, so a cell with only one usable side still yields a
        // point.
        if (MathUtil.isZero(nextGap)) {
            nextGap = previousGap;
        }
        if (MathUtil.isZero(previousGap)) {
            previousGap = nextGap;
        }
        // z keeps the smaller gap and otherwise the larger one, divided by 10. For example, with z
        // false and gaps -4 and -2 the point is -0.2, placed at the cell's rank with the cell's
        // formula.
        double dMin = (z ? Math.min(nextGap, previousGap) : Math.max(nextGap, previousGap)) / 10.0d;
        chartSeries2.getAxisScale().addPoint(new NumericCell(numericCell.getPrimaryRank(), dMin, numericCell.getFormula()));
    }

    private void layoutNodes(boolean hasPercent, Rectangle rectangle) {
        Rectangle rectangle2 = Rectangle.EMPTY;
        CoordinateCodec.getSpacing(11);
        for (ChartSeries2 chartSeries2 : getDataSet().getAxes()) {
            // The starting rectangle is chosen once, at the first axis. It is the raw rectangle
            // when the root is empty, a percent axis exists or the axis model is grouped, and the
            // padded one otherwise.
            if (rectangle2.isEmpty()) {
                if (isRootEmpty() || hasPercent || chartSeries2.getModel().isGrouped()) {
                    rectangle2 = rectangle;
                } else {
                    rectangle2 = padBounds(rectangle);
                }
            }
            // Each offset, invisible axis narrows the rectangle again when percent axes are
            // present, so the narrowing adds up across axes.
            if (chartSeries2.isOffset() && !chartSeries2.isVisible() && hasPercent) {
                rectangle2 = adjustBounds(rectangle2, rectangle, chartSeries2.getModel(), this.context);
            }
        }
        // Every axis gets the same final area; with no axes, nothing is set.
        Iterator<ChartSeries2> it = getDataSet().getAxes().iterator();
        while (it.hasNext()) {
            it.next().setArea(rectangle2);
        }
    }

    private static boolean isWithinTolerance(boolean z, double nextGap, double previousGap) {
        // Both gaps must be strictly positive when z is true, and strictly negative otherwise.
        return MathUtil.isGreater((z ? 1.0d : -1.0d) * nextGap, 0.0d) && MathUtil.isGreater((z ? 1.0d : -1.0d) * previousGap, 0.0d);
    }

    private boolean isRootEmpty() {
        // The root counts as empty only when table settings exist and their second unit is 0; a
        // null settings object gives false.
        return (getDataSet().getTableSettings() == null || getDataSet().getTableSettings().getSecondUnit() != 0) ? false : true;
    }

    private void alignMatches() {
        Iterator<Parent> it = getDataSet().getChildren().iterator();
        while (it.hasNext()) {
            Parent next = it.next();
            if (next.isPaired()) {
                DrawingObject drawingObject = Casts.tryCast(next, DrawingObject.class);
                LayoutPair layoutPair = (LayoutPair) next;
                ChartSeries2 chartSeriesFindCounterpart = findCounterpart(layoutPair.second());
                ChartSeries2 chartSeriesFindCounterpart2 = findCounterpart(layoutPair.first());
                for (ChartContext chartContext : next.getSeriesCollection()) {
                    // Spacing is adjusted at both ends, first for the second axis's categories and
                    // then for the first axis's values. This is done only for series that are
                    // standalone or whose parent is a filled DrawingObject.
                    if (drawingObject != null && drawingObject.isFilled() || chartContext.isStandalone()) {
                        adjustSpacing(chartSeriesFindCounterpart, chartContext.getCategories(), true);
                        adjustSpacing(chartSeriesFindCounterpart2, chartContext.getValues(), true);
                        adjustSpacing(chartSeriesFindCounterpart, chartContext.getCategories(), false);
                        adjustSpacing(chartSeriesFindCounterpart2, chartContext.getValues(), false);
                    }
                }
            }
        }
    }

    private void resetNodes() {
        Iterator<ChartSeries2> it = getDataSet().getAxes().iterator();
        while (it.hasNext()) {
            // This runs first in execute, so every axis holds the render context before any bounds
            // or labels are computed.
            it.next().setLayoutHelper(this.context);
        }
    }

    private void bindLinks() {
        for (Parent parent : getDataSet().getChildren()) {
            if (parent.isPaired()) {
                LayoutPair layoutPair = (LayoutPair) parent;
                // Both axes of each paired child point back to it as their source before labels
                // are gathered.
                layoutPair.second().setSource(parent);
                layoutPair.first().setSource(parent);
            }
        }
    }

    private Rectangle padBounds(Rectangle rectangle) {
        float left;
        float x = rectangle.getX();
        float width = rectangle.getWidth();
        float spacing = CoordinateCodec.getSpacing(11);
        // The left edge is pushed in by the spacing, but never past it. With spacing 8, x 3 and
        // width 100, the left edge becomes 8 and the width 95.
        if (x < spacing) {
            width -= spacing - rectangle.getX();
            left = spacing;
        } else {
            left = rectangle.getX() + spacing;
            width -= spacing;
        }
        // space left to the right of the bounds; only used when it is smaller than the spacing
        float rightSpace = Float.intBitsToFloat((int) context.getDimensions()) - rectangle.getRight();
        // Room to the right counts only when it is less than the spacing. In the example above, 5
        // units of room give a width of 95 - (8 - 5) = 92, while 20 units give 95 - 8 = 87.
        if (!(rightSpace < spacing)) {
            rightSpace = 0.0f;
        }
        return new Rectangle(left, rectangle.getY(), width - (spacing - rightSpace), rectangle.getHeight());
    }

    final void execute() {
        resetNodes();
        Rectangle rectangle = Rectangle.EMPTY;
        bindLinks();
        boolean hasPercent = false;
        for (Parent parent : getDataSet().getChildren()) {
            if (parent.isPaired()) {
                LayoutPair layoutPair = (LayoutPair) parent;
                ChartSeries2 chartSeriesFindCounterpart = findCounterpart(layoutPair.second());
                ChartSeries2 chartSeriesFindCounterpart2 = findCounterpart(layoutPair.first());
                if (layoutPair.second() != chartSeriesFindCounterpart && !parent.isGrouped() && getDataSet().getChildren().size() > 1) {
                    alignEnds(chartSeriesFindCounterpart, layoutPair.second());
                }
                // The rectangle is computed once, from the first paired child and its first
                // counterpart's offset flag, and every later pair's first counterpart gets the
                // same rectangle.
                if (rectangle.isEmpty()) {
                    rectangle = getDataSet().computeBounds(parent, this.bounds, this.context, chartSeriesFindCounterpart2.isOffset());
                }
                chartSeriesFindCounterpart2.setArea(rectangle);
                int iComputeLayer = computeLayer(parent);
                // hasPercent becomes true once any non-offset second counterpart is a percent
                // axis, and it later changes how layoutNodes picks and narrows the area.
                if (!hasPercent && !chartSeriesFindCounterpart.isOffset() && chartSeriesFindCounterpart.isPercent()) {
                    hasPercent = true;
                }
                processLinks(parent, chartSeriesFindCounterpart, chartSeriesFindCounterpart2, iComputeLayer);
                // Clearing comes after processLinks, so a child that needs clearing drops the
                // labels just gathered into both scales.
                if (parent.needsClear()) {
                    chartSeriesFindCounterpart.getAxisScale().clear();
                    chartSeriesFindCounterpart2.getAxisScale().clear();
                }
                chartSeriesFindCounterpart2.setAutoValue(parent.isAutoValue());
                chartSeriesFindCounterpart2.setLabelLoaded(parent.isLabeled() && !parent.isAutoValue());
                chartSeriesFindCounterpart2.setTickSpacing(chartSeriesFindCounterpart2.groupSeries() | parent.isGrouped());
                chartSeriesFindCounterpart2.setDataRange(chartSeriesFindCounterpart2.isSelected() | parent.isHighlighted());
            }
        }
        // Offset axes are swapped before alignMatches and layoutNodes, so spacing points and areas
        // go to the replacement axes, while non-offset axes are swapped only at the very end.
        swapAll(true);
        alignMatches();
        layoutNodes(hasPercent, rectangle);
        swapAll(false);
    }
}
