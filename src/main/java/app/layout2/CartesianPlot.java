/*
 * Lays out and draws a two-axis chart plane. It maps value pairs to pixels: the primary axis runs
 * along the width (x) and the secondary axis along the height (y). It grows the insets around the
 * plot so axis labels and an optional caption fit, then emits axis lines, tick marks and labels
 * into numbered host draw slots. layoutPlane fixes the order: secondary-label insets first, then
 * primary label placement, then scale adjustment, caption and padding floors. Points travel as
 * longs packing two floats, with x as float bits in the low 32 bits. Two lazily filled
 * label-extent caches are shared by the layout and drawing methods.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.DrawCommand2;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringUtils3;

/**
 * The swapped flag goes to the base class. It also decides which argument of getPointsAt goes to
 * which axis and which step getBarWidth divides. Any request for depth or a Z origin throws,
 * because the plane has only two axes.
 */
class CartesianPlot extends AbstractPlane {

    /**
     * Supplies the chart data read throughout: style settings, manual layout, plot count, lock
     * flag and whether all labels are shown.
     */
    protected ChartElement chart;

    /**
     * Must be a LayoutPair, because the constructor casts it to one. It is also asked isSpatial
     * and isScatter to pick padding and base formats.
     */
    protected Parent plotOptions;

    /**
     * Packed extent of the secondary axis labels; its low 32 bits are read as a width. Zero bits
     * mean not yet computed, and cachedOffsetXValue fills it on first use.
     */
    private long cachedOffsetX = 0;

    /**
     * Packed extent of the primary axis labels; its high float is read as the label height added
     * to insets. computeVerticalLayout sets it directly, or cachedOffsetY() fills it lazily while
     * its bits are zero.
     */
    private long cachedOffsetY = 0;

    /**
     * Label placement result from axisLayout.placeLabel, set in recomputeLayout.
     * computeAxisOffset, layoutFeatures and getEdgeRankFlagBits read it, and renderSeries uses it
     * as the offset for primary-axis labels.
     */
    private float currentOffset;

    /**
     * Angle handed to buildLabel for primary-axis labels; secondary-axis labels pass the literal
     * 22 instead.
     */
    private int defaultAngle = 22;

    /**
     * Stays null until layoutCaption runs with style settings present. onBeforeFinish does nothing
     * while it is null, and createSecondPlane checks it before drawing primary tick labels.
     */
    private TitleLayout titleLayout;

    /**
     * When true, resetSelection leaves the primary data source's rotation in place instead of
     * clearing it.
     */
    private boolean keepState;

    /**
     * Helper that sizes, angles and places axis labels. It is built once in the constructor from
     * the secondary axis minimum at that moment.
     */
    private CffWriter axisLayout;

    CartesianPlot(final ChartElement chart,
                  final Parent plotOptions,
                  final RenderContext host,
                  final Rectangle bounds,
                  final boolean swapped) {
        // Casting to LayoutPair throws ClassCastException for any other Parent. Its second() and
        // first() become the base class's first two arguments, in that order.
        super(((LayoutPair) plotOptions).second(), ((LayoutPair) plotOptions).first(), host, bounds, swapped);
        this.chart = chart;
        this.plotOptions = plotOptions;
        // Evaluated once at construction, so later changes to raw property 8 do not change
        // keepState.
        this.keepState = primary.getDataSource().getActive().getRawProperty(8) != null;
        // Runs after super so that host, primary and secondary, set by the base class, are
        // available here.
        this.axisLayout = new CffWriter(this.host, swapped, this.primary, this.secondary.getAxisScale().getMin(),
                plotOptions, bounds);
    }

    /**
     * Example: a height of 400 with five secondary points gives a stepWidth of 100 and a shift of
     * 50.
     */
    private float halfSpanX() {
        // Half a secondary step, applied only when secondary.isZeroInGroup() holds. projectPoint
        // subtracts it so marks sit between gridlines.
        return secondary.isZeroInGroup() ? stepWidth() / 2 : 0;
    }

    /**
     * Half a primary step, used only when primary.isZeroInGroup() holds. getPointsAt and
     * mapEndPoint add it to x so marks and labels sit between primary gridlines. Example: width
     * 600 with seven points gives stepX 100 and a shift of 50.
     */
    private float halfSpanY() {
        return primary.isZeroInGroup() ? stepX() / 2 : 0;
    }

    /**
     * Returns the label stride for the primary axis (draw one label out of this many). It is the
     * manual overlap when overlap is not automatic, and 1 when automatic but not isInverted2.
     * Otherwise axisLayout.chooseSize picks it from the room per label. The result serves as the
     * spacing for isSkippedLabel and the divisor in computeTickSize.
     */
    private int labelCount() {
        if (!primary.isAutoOverlap()) {
            return primary.getOverlap();
        } else if (!primary.isInverted2()) {
            return 1;
        } else {
            // Outside a group, the cached label width (the low float of cachedOffsetY) is added to
            // the available length; calling cachedOffsetY() may compute it first.
            final float s = primary.isZeroInGroup()
                    ? 0f
                    : Float.intBitsToFloat((int) cachedOffsetY());
            // Room per visible label, e.g. a width of 600 plus s of 0 over six visible labels
            // gives 100.
            final float textSpace = ((isFixedPlotArea() ? getPlotArea().getWidth() : getWidth()) + s) /
                    primary.getAxisScale().countVisible();
            return axisLayout.chooseSize(textSpace, stepY(), cachedOffsetY());
        }
    }

    /**
     * Width per gap between visible primary labels, e.g. 600 over seven visible gives 100.
     */
    private float stepY() {
        return getWidth() / (primary.getAxisScale().countVisible() - 1);
    }

    /**
     * Width per gap between all primary points, e.g. 600 with seven points gives 100. It drives
     * halfSpanY, computeMinGap, date positions and swapped bar widths.
     */
    private float stepX() {
        return getWidth() / (primary.getAxisScale().getPoints().length - 1);
    }

    /**
     * Returns the label stride for the secondary axis, used by addAxisLabels(true). The variable
     * named rotation holds a label-band size: the outer size when the time offset is zero and the
     * cached primary label height fits within it, else the inner size. The room checked against it
     * is one secondary step, doubled when style settings exist.
     */
    private int computeLabelRotation() {
        float rotation = MathUtil.isZero(primary.getTimeOffset()) &&
                MathUtil.isWithin(FloatPacker.highFloat(cachedOffsetY), primary.getLabelBand().getOuterSize())
                  ? primary.getLabelBand().getOuterSize()
                  : primary.getLabelBand().getInnerSize();
        float maxWidth = chart.getChartData().getStyleSettings() != null
                ? stepHeight() * 2
                : stepHeight();
        return IntervalFit.slotsNeeded(maxWidth, rotation);
    }

    /**
     * Height per gap between visible secondary labels.
     */
    private float stepHeight() {
        return getHeight() / (secondary.getAxisScale().countVisible() - 1);
    }

    /**
     * True when the chart's plot area has a manual layout (c:layout), so getPlotArea gives its
     * place instead of the computed bounds.
     */
    private boolean isFixedPlotArea() {
        // The null check on the chart data comes first, so a chart without data counts as not
        // fixed.
        return chart.getChartData() != null && chart.getChartData().isFixedLayout();
    }

    /**
     * The manually laid out plot area in chart coordinates: x, y, width and height of the manual
     * layout taken as fractions of the chart size (host.getDimensions(): width in the low 32 bits,
     * height in the high 32 bits). Only meaningful when isFixedPlotArea().
     */
    private Rectangle getPlotArea() {
        final Predicate layout = chart.getChartData().getTableSettings();
        final float chartWidth = Float.intBitsToFloat((int) host.getDimensions());
        final float chartHeight = FloatPacker.highFloat(host.getDimensions());
        // Example: a first value of 0.1 with a chart width of 1000 gives an x of 100.
        return new Rectangle((float) (layout.getFirstValue() * chartWidth),
                (float) (layout.getSecondValue() * chartHeight),
                (float) (layout.getThirdValue() * chartWidth),
                (float) (layout.getFourthValue() * chartHeight));
    }

    /**
     * Height per gap between all secondary points, e.g. 400 with five points gives 100. It is the
     * vertical step, used for halfSpanX, unswapped bar widths and the minimum secondary label
     * width.
     */
    private float stepWidth() {
        return getHeight() / (secondary.getAxisScale().getPoints().length - 1);
    }

    /**
     * Part of the secondary range lying beyond the end measured by absoluteRange. Example: with
     * min 0, max 100, base 30 and not isNone, absoluteRange is 30, so this gives 70.
     */
    private double spanDifference() {
        return secondary.getAxisScale().getRange() - absoluteRange();
    }

    /**
     * Distance from the secondary base value to one end of the axis: to the max when isNone holds,
     * else to the min. The result is always non-negative.
     */
    private double absoluteRange() {
        double primaryTotal;
        double seriesTotal;
        if (secondary.isNone()) {
            primaryTotal = secondary.getAxisScale().getMax();
            seriesTotal = secondary.getAxisScale().getBaseValue();
        } else {
            primaryTotal = secondary.getAxisScale().getBaseValue();
            seriesTotal = secondary.getAxisScale().getMin();
        }
        return Math.abs(primaryTotal - seriesTotal);
    }

    /**
     * Pixels per primary unit along x, e.g. a width of 600 over a range of 120 gives 5.
     */
    private double pixelsPerUnitY() {
        return (getWidth()) / primary.getAxisScale().getRange();
    }

    /**
     * Pixels per secondary unit along y, from the height over the secondary range.
     */
    private double pixelsPerUnitX() {
        return getHeight() / secondary.getAxisScale().getRange();
    }

    /**
     * Returns the offset reserved for secondary-axis labels; it feeds cachedOffsetXValue and
     * renderSeries. Without a manual plot area it is the host label size. With one, an
     * opposite-side axis gets the chart width. A near-side axis gets the plot's left edge plus
     * four pixels, ascent and inset, but only when a secondary step exceeds two line heights;
     * otherwise it falls back to the label size.
     */
    private float firstLabelOffset() {
        if (isFixedPlotArea()) {
            if (this.secondary.isOnOppositeSide()) {
                return Float.intBitsToFloat((int) host.getDimensions());
            } else {
                // The ascent of the secondary axis font and the top inset of its text body.
                final float sFontAscent = CoordinateCodec.scaleValue(ChartTextMeasurer
                        .fontOf(this.secondary.getDataSource(), host)
                        .getAscent());
                final float sPadding = this.secondary.getDataSource()
                        .getActive()
                        .getTopInsetEmu();
                // The step comparison keeps labels from being pushed inward when rows are too
                // tight for two lines.
                return stepWidth() > ChartTextMeasurer.lineHeight(this.secondary.getDataSource(), host) * 2
                               ? getPlotArea().getLeft() +
                                         CoordinateCodec.fromPixels(4) +
                                         sFontAscent +
                                         sPadding
                               : host.getLabelSize();
            }
        }
        else {
            return host.getLabelSize();
        }
    }

    /**
     * True when the chart has no style settings. computeViewport only computes a result in that
     * case, while layoutCaption and adjustExtents act on the opposite and the same condition
     * respectively.
     */
    private boolean isUnset() {
        return this.chart.getChartData().getStyleSettings() == null;
    }

    /**
     * Returns the width available per primary label group, passed to placeLabel as its precision.
     * The count is visible labels when spacing is needed, else special points minus one. With a
     * stride above 1 the count grows by one and is divided by the stride using rint. For example,
     * 10 becomes 11, then 5.5, and rint makes it 6. With stride 1, an ungrouped axis adds one.
     */
    private float computeTickSize() {
        int rawSize = this.axisLayout.needsSpacing()
                ? primary.getAxisScale().countVisible()
                : primary.getAxisScale().countSpecial() - 1;
        if (labelCount() > 1) {
            rawSize++;
            rawSize = (int) DecimalMath.rint(rawSize / (double) labelCount());
        } else if (!primary.isZeroInGroup()) {
            rawSize++;
        }
        // constrained comes from the base class; when it is set, or the primary axis is not
        // marked, the whole bounds width is shared rather than the plot width.
        final float dim = constrained || !primary.isMarked()
                ? bounds.getWidth()
                : getWidth();
        return dim / rawSize;
    }

    /**
     * Grows left and top insets to fit the angled axis offsets. It runs only without a manual
     * layout (or on a spatial plot) and only when no style settings exist.
     */
    private void adjustExtents() {
        if ((!isFixedPlotArea() || plotOptions.isSpatial())
                && this.chart.getChartData().getStyleSettings() == null) {
            float lh;
            float rw;
            // Axis offsets depend on the insets they set, so the loop repeats until neither offset
            // exceeds its inset any more. Insets only ever grow here.
            do {
                lh = computeAxisOffset(true);
                rw = computeAxisOffset(false);
                // The areEqual test against the max detects an offset meaningfully larger than its
                // inset. The loop stops on the first pass where neither offset exceeds its inset.
                if (!MathUtil.areEqual(leftInset, Math.max(leftInset, lh))
                        || !MathUtil.areEqual(topInset, Math.max(topInset, rw))) {
                    leftInset = Math.max(leftInset, lh);
                    topInset = Math.max(topInset,   rw);
                } else {
                    return;
                }
            }
            while (true);
        }
    }

    /**
     * Clears the rotation on the primary data source's active settings unless keepState was set at
     * construction. recomputeLayout calls it before placing labels, and createSecondPlane calls it
     * after adding primary labels.
     */
    private void resetSelection() {
        if (!this.keepState) {
            primary.getDataSource().getActive().setRotation(null);
        }
    }

    /**
     * Order matters here. The rotation is reset, the tick size is computed from the current width,
     * labels are placed into currentOffset, and only then does adjustExtents read currentOffset to
     * grow insets. setOffsets reruns this sequence for multi-plot charts.
     */
    private void recomputeLayout() {
        resetSelection();
        final float precision = computeTickSize();
        this.currentOffset = this.axisLayout.placeLabel(precision, getWidth(), getHeight(),
                labelCount());
        adjustExtents();
    }

    /**
     * With style settings present, builds the caption for the primary axis when swapped, else for
     * the secondary. The left inset becomes at least the caption's preferred width plus one fixed
     * gap (two when sep is false). bottomInset is then replaced, not maxed, by the caption height.
     * When sep holds, it also adds the font height, a fixed gap and the label distance, plus 2.5
     * points when unswapped.
     */
    private void layoutCaption() {
        if (!isUnset()) {
            // sep is true when the primary axis is highlighted or the plane is not swapped.
            final boolean sep = primary.isHighlighted() || !swapped;
            final ChartSeries2 chartSeries = swapped
                    ? primary
                    : this.secondary;
            this.titleLayout = new TitleLayout(this.chart.getChartData(),
                    chartSeries, host, bounds, this.constrained);
            float p = this.titleLayout.getPreferredWidth() +
                              (sep ? 1f : 2f) * 76200f;
            leftInset = Math.max(leftInset, p);
            this.titleLayout.arrange(swapped, topInset, leftInset);
            bottomInset = this.titleLayout.getHeight();
            if (sep) {
                bottomInset += primary.getFontHeight() +
                                       152400f +
                                       primary.getLabelDistance();
                bottomInset += swapped ? 0 : CoordinateCodec.fromPoints(2.5);
            }
        }
    }

    /**
     * Raises the right and bottom insets to at least half the base size.
     */
    private void applyOffsetLimits() {
        rightInset  = Math.max(rightInset , getHalfSize());
        bottomInset = Math.max(bottomInset, getHalfSize());
    }

    /**
     * Raises the left and top insets to at least the base tolerance; computeHorizontalLayout also
     * ends with this.
     */
    private void applyMinimumPadding() {
        leftInset = Math.max(leftInset, getTolerance());
        topInset = Math.max(topInset,   getTolerance());
    }

    /**
     * Last step of layoutPlane, so these floors hold whatever earlier steps set.
     */
    private void applyPaddingAll() {
        applyMinimumPadding();
        applyOffsetLimits();
    }

    /**
     * Scales insets on vertical axes by the share of the range they cover, using adjustForOverlap.
     * A vertical primary axis changes bottomInset on the near side and rightInset on the opposite
     * side, with the secondary range split. A vertical secondary axis changes leftInset or
     * topInset from the primary range split, falling back to the computed axis offset.
     */
    private void adjustScaleFromSeries() {
        if (primary.isVertical()) {
            if (!primary.isOnOppositeSide()) {
                bottomInset = adjustForOverlap(
                        bottomInset,
                        bounds.getHeight(),
                        absoluteRange(),
                        secondary.getAxisScale().getRange(),
                        getHalfSize()
                );
            } else {
                rightInset = adjustForOverlap(
                        rightInset,
                        bounds.getHeight(),
                        spanDifference(),
                        secondary.getAxisScale().getRange(),
                        getHalfSize()
                );
            }
        }
        if (secondary.isVertical()) {
            if (!secondary.isOnOppositeSide()) {
                leftInset = adjustForOverlap(
                        leftInset,
                        bounds.getWidth(),
                        rangeSpanY(),
                        primary.getAxisScale().getRange(),
                        computeAxisOffset(true)
                );
            } else {
                topInset = adjustForOverlap(
                        topInset,
                        bounds.getWidth(),
                        rangeSpanX(),
                        primary.getAxisScale().getRange(),
                        computeAxisOffset(false)
                );
            }
        }
    }

    /**
     * Distance from the primary base value to the max when isNone holds, else to the min; it
     * mirrors absoluteRange for the primary axis.
     */
    private double rangeSpanY() {
        double primaryTotal, seriesTotal;
        if (primary.isNone()) {
            primaryTotal = primary.getAxisScale().getMax();
            seriesTotal = primary.getAxisScale().getBaseValue();
        } else {
            primaryTotal = primary.getAxisScale().getBaseValue();
            seriesTotal = primary.getAxisScale().getMin();
        }

        return Math.abs(primaryTotal - seriesTotal);
    }

    /**
     * Packed secondary label extent for the given reserve, computed without spacing; it fills
     * cachedOffsetX.
     */
    private long convertPixelsX(final float widthReserve) {
        return axisLayout.layoutFeatures(
                widthReserve, false, this.secondary, getWidth());
    }

    /**
     * Distance from the primary base to the end rangeSpanY does not use. Example: with min 0, max
     * 100 and base 30 (not isNone), rangeSpanY is 30 and this is 70.
     */
    private double rangeSpanX() {
        double primaryTotal, seriesTotal;
        if (primary.isNone()) {
            primaryTotal = primary.getAxisScale().getBaseValue();
            seriesTotal = primary.getAxisScale().getMin();
        } else {
            primaryTotal = primary.getAxisScale().getMax();
            seriesTotal = primary.getAxisScale().getBaseValue();
        }

        return Math.abs(primaryTotal - seriesTotal);
    }

    /**
     * Packed primary label extent for the given reserve, computed without spacing; it fills
     * cachedOffsetY.
     */
    private long convertPixelsY(final float heightReserve) {
        return axisLayout.layoutFeatures(
                heightReserve, false, primary, getWidth());
    }

    /**
     * true selects the secondary axis and false the primary; callers pass their outer flag here.
     */
    private ChartSeries2 selectAxis(final boolean seriesWidth) {
        return seriesWidth? this.secondary : this.primary;
    }

    /**
     * Extra space below primary labels, added to the bottom inset. Java precedence makes the test
     * (spatial and swapped) or scatter, and either case returns 0. Otherwise it adds a fixed gap
     * when the label height is nonzero, plus the near edge gap.
     */
    private float computeLabelPadding(final float max) {
        if (plotOptions.isSpatial() && swapped ||
                plotOptions.isScatter()) {
            return 0f;
        } else {
            return (MathUtil.isZero(max) ? 0f : 17145f) +
                        computeEdgeGap(true);
        }
    }

    /**
     * true gives the offset adjustExtents compares with the left inset, false the one compared
     * with the top inset.
     */
    private float computeAxisOffset(final boolean offsetWidth) {
        return this.axisLayout.computeAngleOffset(
                offsetWidth, this.currentOffset, stepX(), getWidth());
    }

    // True when the label at this position falls between the shown steps.
    private static boolean isSkippedLabel(final int position,
                                          final int labelOffset,
                                          final int spacing) {
        // Java's remainder keeps the dividend's sign, so positions before labelOffset are never
        // skipped. Example: with offset 1 and spacing 3, positions 1 and 4 are shown and 2, 3 and
        // 5 are skipped; spacing 0 shows every label.
        return spacing != 0 && ((position - labelOffset) % spacing) > 0;
    }

    /**
     * Gap between the outer and inner label band. It is zero for a ±90 time offset or an empty
     * band. The near gap feeds computeLabelPadding, and the far gap feeds mapEndPoint.
     */
    private float computeEdgeGap(final boolean near) {
        if (MathUtil.approxEquals(Math.abs(primary.getTimeOffset()), 90) ||
                primary.getLabelBand().isEmpty()) {
            return 0f;
        }
        else {
            final float hGap = primary.getLabelBand().getOuterSize() -
                                       primary.getLabelBand().getInnerSize();
            // When rotated, the far gap is dropped for an axis labelled on the near side.
            if (this.axisLayout.isAngled()) {
                return near || primary.isOnOppositeSide() ? hGap : 0f;
            } else {
                return near ? hGap
                             : primary.getLabelBand().getOffset();
            }
        }
    }

    /**
     * Renders tick labels for one axis: outer selects the secondary axis with computeLabelRotation
     * as stride, inner the primary with labelCount. Labels with empty text are skipped and do not
     * advance position. A highlighted primary axis counts only non-empty labels, while other axes
     * use the array index. A first point with secondary rank 0 shifts the stride origin to 1.
     */
    private void addAxisLabels(final boolean outer) {
        final ChartSeries2 chartSeries = selectAxis(outer);
        final boolean positiveValuesOnly = chartSeries.getAxisScale().getPoints()[0].getSecondaryRank() == 0;
        final int labelCount = outer ? computeLabelRotation() : labelCount();
        int position = 0;

        for (int order = 0; order < chartSeries.getAxisScale().getPoints().length; order++) {
            final NumericValue2 tickLabel = chartSeries.getAxisScale().getPoints()[order];
            final int seriesIndex = chartSeries.isHighlighted() && !outer ? position : order;
            if (StringUtils3.isNotEmpty(tickLabel.toText())) {
                // By precedence, a label is drawn when not skipped, or when it is a secondary
                // label and the chart shows all labels.
                if (!isSkippedLabel(seriesIndex, positiveValuesOnly ? 1 : 0,
                                           labelCount) || outer &&
                        this.chart.getChartData().showsAllLabels()) {
                    renderIfUsable(tickLabel, outer);
                }
                position++;
            }
        }
    }

    /**
     * Scales a label offset by angle. An angle of 0 divides by 1.7, ±90 multiplies by 1.4, other
     * positive angles multiply by 1.2 and negative ones divide by 1.5. Example: a base of 170 at
     * angle 0 gives 100. The final 0 is returned only when none of the tests match.
     */
    private static float scaleByAngle(final float base,
                                      final double sa) {
        if (MathUtil.isZero(sa)) {
            return base / 1.7f;
        } else if (MathUtil.approxEquals(Math.abs(sa), 90)) {
            return base * 1.4f;
        } else if (sa > 0) {
            return base * 1.2f;
        } else if (sa < 0) {
            return base / 1.5f;
        } else {
            return 0f;
        }
    }

    /**
     * Offset needed past the right end of the primary axis when the axis is grouped. A ±90 angle
     * gives 0. When some points are not special, it falls back to scaleByAngle. When all points
     * are special, two cases apply. A zero angle with many features uses a linear formula of room
     * per label. A negative angle uses the cosine of the angle times the line height, less half
     * the room per special label. Other cases give 0, and both formulas are floored at 0.
     */
    private float computeSpecialOffset(final float baseOffset,
                                       final float totalW,
                                       final double sa) {
        if (!MathUtil.approxEquals(Math.abs(sa), 90)) {
            if (primary.getAxisScale().countSpecial() ==
                        primary.getAxisScale().getPoints().length) {
                if (MathUtil.isZero(sa) &&
                        this.axisLayout.hasManyFeatures()) {
                    final float halfWidth = Math.max(
                            getPlotArea().getX(), totalW);
                    float textWidth = halfWidth + getPlotArea().getWidth();
                    // The text width is clipped to the chart width: when halfWidth plus the plot
                    // width overflows it, the room left after halfWidth is used instead.
                    textWidth = textWidth > Float.intBitsToFloat((int) host.getDimensions()) ?
                                        Float.intBitsToFloat(
                                                (int) host.getDimensions()) - halfWidth :
                                        getPlotArea().getWidth();
                    return Math.max(0f, (textWidth /
                            primary.getAxisScale().countVisible() -
                                                 baseOffset) *
                                                -0.4818f +
                                                54700f);
                } else if (sa < 0) {
                    final float availSpace =
                            Float.intBitsToFloat(
                                    (int) host.getDimensions()) /
                                    primary.getAxisScale().countSpecial();
                    return Math.max(0f,
                            (float) Math.cos(MathUtil.toRadians(
                                    MathUtil.normalizeAngle(sa))) *
                                    ChartTextMeasurer.lineHeight(
                                            primary.getDataSource()
                                            , host) *
                                    1.5f - availSpace *
                                                               0.5f +
                                                               50800f);
                }
            } else {
                return scaleByAngle(baseOffset, sa);
            }
        }
        return 0f;
    }

    // The result packs x (float bits in the low 32 bits) and y.
    private long toPixelPosition(double xValue,
                                 final double yAxisValue,
                                 final boolean snap) {
        // Snapping only applies when requested and the primary axis is marked; the table's public
        // paths pass false except getPointsAt.
        if (snap && primary.isMarked()) {
            xValue = primary.getAxisScale().snapToPoint(xValue);
        }
        final float projectedX;
        // A highlighted primary axis is a date axis placed by calendar steps. pixelForDate
        // receives the raw value and subtracts the minimum itself when it falls back to linear.
        projectedX = primary.isHighlighted()
                ? pixelForDate(xValue)
                : pixelOffsetY(
                        xValue - primary.getAxisScale().getMin());
        // isNone mirrors x from the right edge. Example: width 600, range 0 to 120 and value 30
        // give 150 px, and leftInset 40 gives an x of 190.
        final float shiftedX = leftInset +
                                       (primary.isNone()
                                                ? getWidth() - projectedX
                                                : projectedX);
        final float projectedY =
                pixelOffsetX(yAxisValue - this.secondary.getAxisScale().getMin());
        // y is flipped unless the secondary axis isNone, so larger values move up. The y origin
        // adds rightInset, the value computeVerticalLayout sets for that purpose.
        final float shiftedY = rightInset +
                                       (!this.secondary.isNone()
                                                ? getHeight() - projectedY
                                                : projectedY);
        return PackedPoint.pack(shiftedX, shiftedY);
    }

    /**
     * Positions a primary-axis label box from its tick anchor. x moves by half a primary step plus
     * axisLayout's perpendicular offset for the box width. y adds the far edge gap before the
     * side-dependent shift.
     */
    private long mapEndPoint(final BoxLayout box,
                             final long anchor) {
        final float pivotX = Float.intBitsToFloat((int) anchor);
        final float pivotY = PackedPoint.getY(anchor);
        final float edgeTweak = computeEdgeGap(false);
        // With labels on the near side the label goes one label offset past the point. Otherwise it goes the
        // other way by the box height plus that offset.
        final float biasY = pivotY + edgeTweak +
                                    (!primary.isOnOppositeSide()
                                             ? primary.getLabelDistance()
                                             : -(box.getBounds().getHeight() +
                                                         primary.getLabelDistance()));
        final float biasX = axisLayout.perpendicularOffset(box.getBounds().getWidth());
        final float nudgeX = pivotX + (halfSpanY() + biasX);
        return PackedPoint.pack(nudgeX, biasY);
    }

    private float pixelOffsetX(final double value) {
        // Converts a secondary distance from the minimum into pixels through scaleClamped with
        // pixelsPerUnitX.
        return scaleClamped(value, pixelsPerUnitX(), this.secondary);
    }

    private float pixelOffsetY(final double axisRange) {
        // Converts a primary distance from the minimum into pixels through scaleClamped with
        // pixelsPerUnitY.
        return scaleClamped(axisRange, pixelsPerUnitY(), this.primary);
    }

    /**
     * Fraction of the way through the year (scale size 3) or month (other sizes) containing the
     * timestamp. The window runs from the first day to the last day, so a 31-day month spans 30
     * serial days. Example: day 16 gives 15/30 = 0.5. A zero-length window returns 0. The
     * unrounded timestamp is used in the numerator, so time of day adds to the fraction.
     */
    private float dateFraction(final double timestamp) {
        final CalendarDate date = CalendarDate.fromSerial(timestamp).startOfDay();
        final CalendarDate spanStart, spanEnd;
        if (primary.getAxisScale().getSize() == 3) {
            spanStart = new CalendarDate(date.getYear(), 1, 1);
            spanEnd = spanStart.plusYears(1);
        } else {
            spanStart = new CalendarDate(date.getYear(), date.getMonth(),
                    1);
            spanEnd = spanStart.plusMonths(1);
        }
        final CalendarDate edge = spanEnd.plusDays(-1.0);
        final float startStamp = spanStart.toSerial();
        final float endStamp = edge.toSerial();
        final float windowLen = endStamp - startStamp;
        return (float) (MathUtil.isZero(windowLen) ? 0.0
                                                   : (timestamp -
                                                              startStamp) /
                                                             windowLen);
    }

    /**
     * Scale sizes 0 and 1 map linearly. Larger sizes count whole years (size 3) or months between
     * the axis minimum and the value, add both in-period fractions, and multiply by the width per
     * point gap. Example: in months, from January 15 (fraction 14/30) to March 1 (fraction 0)
     * gives 2 − 0.467 = 1.533 gaps; at 100 px per gap that is 153.3.
     */
    private float pixelForDate(final double axisRange) {
        if (primary.getAxisScale().getSize() == 1 ||
                primary.getAxisScale().getSize() ==
                        0) {
            return pixelOffsetY(axisRange -
                                        primary.getAxisScale().getMin());
        } else {
            final float plotLength = getWidth() /
                                             (primary.getAxisScale()
                                                      .getPoints().length - 1);
            final CalendarDate baseEpoch =
                    CalendarDate.fromSerial(primary.getAxisScale().getMin())
                            .startOfDay();
            final CalendarDate targetEpoch =
                    CalendarDate.fromSerial(axisRange).startOfDay();
            final float epochSteps;
            epochSteps = primary.getAxisScale().getSize() == 3
                    ? (float) (targetEpoch.getYear() -
                                       baseEpoch.getYear())
                    : (targetEpoch.getYear() - baseEpoch.getYear()) * 12 +
                              (targetEpoch.getMonth() -
                        baseEpoch.getMonth());
            final float baseFrac =
                    dateFraction(primary.getAxisScale().getMin());
            return (epochSteps +
                            dateFraction(axisRange) - baseFrac) *
                           plotLength;
        }
    }

    /**
     * Left gap the viewport must keep. When secondary.isVisible() is false, a floor is added: a
     * fixed gap, plus the secondary label width and distance for an offset, crossing axis of size
     * 1. The other candidate is half the base offset (the full offset for negative angles). On a
     * grouped axis that candidate is reduced by half a step and floored at 0.
     */
    private float computeMinGap(final float baseOffset,
                                final double angle) {
        final boolean matchingWidthOrientation =
                secondary.isOffset() &&
                        secondary.isCrossing() &&
                        secondary.getSize() ==
                                1;
        final float hostOffset = !secondary.isVisible()
                ? (matchingWidthOrientation
                           ? Float.intBitsToFloat(
                                   (int) cachedOffsetXValue()) +
                                     secondary.getLabelDistance()
                           : 0f) +
                          17145f
                : 0f;
        return Math.max(hostOffset,
                !primary.isZeroInGroup()
                ? baseOffset *
                              (!(angle < 0) ? 0.5f
                                                       : 1f)
                : Math.max(0f, baseOffset *
                                       (!(angle < 0) ? 0.5f
                                                                : 1f) -
                                       stepX() /
                                               2));
    }

    /**
     * Room needed to the right of the plot. It is the special offset on a grouped primary axis,
     * else the angle-scaled offset. When the secondary axis is not visible, has size 2 and
     * crosses, it is raised to at least the secondary label width plus a fixed gap and the label
     * distance.
     */
    private float computeRequiredOffset(final float baseOffset,
                                        final float totalWidth,
                                        final double hAngle) {
        final float vOffset = primary.isZeroInGroup()
                ? computeSpecialOffset(baseOffset, totalWidth, hAngle)
                : scaleByAngle(baseOffset, hAngle);
        return !secondary.isVisible() &&
                       secondary.getSize() ==
                               2 &&
                       secondary.isCrossing()
                ? Math.max(vOffset,
                Float.intBitsToFloat((int) cachedOffsetXValue()) + 17145f +
                        secondary.getLabelDistance())
                : vOffset;
    }

    /**
     * When the inset's share of the total size already matches the range ratio, the default size
     * is used; otherwise the inset shrinks by that ratio. Example: an inset of 40 over a size of
     * 400 gives 0.1, which is not close to a ratio of 0.3, so the result is 0.7 × 40 = 28.
     */
    private static float adjustForOverlap(final float currentSize,
                                          final float maxSize,
                                          final double range,
                                          final double maxRange,
                                          final float defaultSize) {
        final double ratio = range / maxRange;
        return MathUtil.closeTo(currentSize / maxSize, ratio)
                       ? defaultSize
                       : (1f - (float) ratio) * currentSize;
    }

    /**
     * Positions a secondary-axis label box from its anchor. The variable names are crossed: biasX
     * holds the new y, centred on the point less half a secondary step, and nudgeY holds the new
     * x.
     */
    private long mapStartPoint(final BoxLayout box,
                               final long sp) {
        final float rawX = Float.intBitsToFloat((int) sp);
        final float rawY = PackedPoint.getY(sp);
        final float biasX = rawY + (-halfSpanX() -
                                            box.getBounds().getHeight() / 2);
        // With labels on the near side the label goes left by its width plus the label offset; otherwise it goes
        // right by the offset.
        final float biasY = !secondary.isOnOppositeSide()
                ? -(box.getBounds().getWidth() +
                secondary.getLabelDistance())
                : secondary.getLabelDistance();
        final float nudgeY = rawX + biasY;
        return PackedPoint.pack(nudgeY, biasX);
    }

    /**
     * Draws tick lines for one axis, using points and offset formatting when majorTick, or ticks
     * and marker formatting otherwise. Unselectable values and those off the axis spacing stride
     * are left out. Secondary values give horizontal lines from startDim's x to endDim's x at the
     * value's y. Primary values give vertical lines at the value's x from startDim's y to endDim's
     * y.
     */
    private void drawTicks(final long startDim,
                           final long endDim,
                           final boolean outer,
                           final boolean majorTick) {
        final ChartSeries2 chartSeries = outer ? secondary : this.primary;
        final AxisScale activeValues = chartSeries.getAxisScale();
        final NumericValue2[] pointsP =
                majorTick ? activeValues.getPoints()
                        : activeValues.getTicks();
        final FormatState2 fmt = (majorTick
                                          ? chartSeries.getOffsetData()
                                          : chartSeries.getMarkerData())
                .getProperties();
        for (int k = 0; k < pointsP.length; k++) {
            final NumericValue2 currentVal = pointsP[k];
            if (currentVal.isSelectable() &&
                    !isSkippedLabel(k, 0,
                            chartSeries.getSpacing())) {
                final double elementVal = currentVal.asDouble();
                // Each value is paired with the other axis's base value, so only the coordinate
                // along this axis varies.
                final long coord = toPixelPosition(outer ? this.primary.getAxisScale()
                                                                   .getBaseValue() : elementVal,
                        outer ? elementVal
                                      : secondary.getAxisScale().getBaseValue(),
                        false);
                drawSeriesPath(PackedPoint.pack(
                        outer ? Float.intBitsToFloat((int) startDim)
                                      : Float.intBitsToFloat((int) coord),
                        outer ? PackedPoint.getY(coord) : PackedPoint.getY(
                                startDim)),
                        PackedPoint.pack(
                                outer ? Float.intBitsToFloat((int) endDim) : Float.intBitsToFloat((int) coord),
                                outer ? PackedPoint.getY(coord) : PackedPoint.getY(
                                        endDim)),
                        fmt, majorTick, chartSeries.isOffset());
            }
        }
    }

    /**
     * Builds a short tick across the axis line at one point and passes both ends to renderLabel.
     * dimension picks the tick style: 2 negates gapA, 1 negates gapB, and 0 also moves the second
     * end back by the spacing. Example: at position 1 with dimension 0, destX gains the spacing
     * and tmpX loses it, so the tick crosses the line. With dimension 2, tmpX stays on the line
     * and the tick sits on one side.
     */
    private void drawTickLabel(final NumericValue2 element,
                               final int dimension,
                               final boolean isOffset,
                               final Options opts) {
        final double axisVal =
                isOffset ? this.primary.getAxisScale().getBaseValue()
                         : element.asDouble();
        final double seriesVal =
                isOffset ? element.asDouble()
                         : this.secondary.getAxisScale().getBaseValue();
        final ChartSeries2 chartSeries =
                selectAxis(isOffset);
        final long pos = toPixelPosition(axisVal, seriesVal, false);
        float destY = PackedPoint.getY(pos);
        float tmpY = PackedPoint.getY(pos);
        float destX = Float.intBitsToFloat((int) pos);
        float tmpX = Float.intBitsToFloat((int) pos);
        float gapA = chartSeries.getTickSpacing();
        if (dimension == 2) {
            gapA = -gapA;
        }
        float gapB = chartSeries.getTickSpacing();
        if (dimension == 1) {
            gapB = -gapB;
        }
        float gapC = 0f;
        if (dimension == 0) {
            gapC = -chartSeries.getTickSpacing();
        }
        // Axes at positions 1 and 2 (left and right) extend along x; all others extend along y.
        switch (chartSeries.getEffectivePosition()) {
            case 1: {
                destX += gapA;
                tmpX += gapC;
                break;
            }
            case 2: {
                destX += gapB;
                tmpX += gapC;
                break;
            }
            case 3: {
                destY += gapA;
                tmpY += gapC;
                break;
            }
            default: {
                destY += gapB;
                tmpY += gapC;
                break;
            }
        }
        renderLabel(PackedPoint.pack(destX, destY),
                PackedPoint.pack(tmpX, tmpY), chartSeries.getScale(),
                opts, chartSeries.getBasePlot());
    }

    /**
     * Draws tick marks for one axis, using points and getDepth style for major ticks, or ticks and
     * getRow style for minor ones. An axis with exactly two points draws even unselectable values.
     * A highlighted axis strides by labelCount over a running count; others stride by their
     * spacing over each value's primary rank.
     */
    private void drawAxisLabels(final boolean major,
                                final Options opts,
                                final boolean outer) {
        final ChartSeries2 chartSeries =
                selectAxis(outer);
        final int dimension = major
                ? chartSeries.getDepth()
                : chartSeries.getRow();
        final NumericValue2[] pointsP =
                major ? chartSeries.getAxisScale().getPoints()
                        : chartSeries.getAxisScale().getTicks();
        final boolean midOffset =
                chartSeries.getAxisScale().getPoints().length == 2;
        final int step = chartSeries.isHighlighted() ? labelCount() : chartSeries.getSpacing();
        int head = 0;
        for (int k = 0; k < pointsP.length; k++) {
            final NumericValue2 currentVal = pointsP[k];
            final int textAlign = chartSeries.isHighlighted()
                    ? head
                    : currentVal.getPrimaryRank();
            if (currentVal.isSelectable() || midOffset) {
                if (!isSkippedLabel(textAlign, 0, step)) {
                    drawTickLabel(currentVal, dimension, outer,
                            opts);
                }
                head++;
            }
        }
    }

    private long cachedOffsetXValue() {
        // A computed extent whose bits are zero is recomputed on every call.
        if (FloatPacker.isZeroBits(cachedOffsetX)) {
            cachedOffsetX = convertPixelsX(firstLabelOffset());
        }
        return cachedOffsetX;
    }

    @Override
    public float getDepth() {
        // A two-axis plane has no depth.
        throw new UnsupportedOperationException(
                "Z axis is not available for 2D Cartesian plane.");
    }

    @Override
    public final NumericValue2[] getOrdinateRange() {
        // Returns the secondary axis points array as held by the axis scale.
        return secondary.getAxisScale().getPoints();
    }

    @Override
    public final long getCenterPoint() {
        // Pixel where the two base values meet, i.e. where the axes cross.
        return toPixelPosition(
                primary.getAxisScale().getBaseValue(),
                secondary.getAxisScale().getBaseValue(), false);
    }

    @Override
    protected final void renderSeries(final NumericValue2 value,
                                      final boolean outer) {
        // A secondary label sits at the primary anchor and its own value; a primary label sits at
        // its value and the secondary anchor.
        final double baseVal =
                outer ? primary.getAxisScale().getAnchor()
                        : value.asDouble();
        final double elementVal =
                outer ? value.asDouble()
                        : this.secondary.getAxisScale().getAnchor();
        final ChartSeries2 chartSeries =
                selectAxis(outer);
        final long pos = toPixelPosition(baseVal, elementVal, false);
        NumericValue2 sData = value;
        // With display units, numeric cells are replaced by text of the value divided by the
        // units, and only on an axis without offset.
        final boolean reuseNumber = !chartSeries.isOffset() &&
                Casts.tryCast(value, NumericCell.class) != null &&
                chartSeries.getDisplayUnitDivisor() != 1.0;
        if (reuseNumber) {
            sData = new TextValue(
                    value.getPrimaryRank(),
                    NumericCell.formatValue(
                            value.asDouble(),
                            chartSeries.getDisplayUnitDivisor(),
                            chartSeries.getLabel()));
        }
        // Secondary labels always use angle 22, and primary labels use defaultAngle.
        final int angle = outer
                ? 22
                : this.defaultAngle;
        // A secondary label gets at least one secondary step of width, or the data source's
        // minimum label width when larger; primary labels pass 0.
        final float totalWidth = outer
                ? Math.max(stepWidth(), Formats.getMinLabelWidth(
                        chartSeries.getDataSource(), host))
                : 0f;
        final float offsetW = outer
                ? firstLabelOffset()
                : this.currentOffset;
        // Angle checking is requested only for primary labels, and only when axisLayout asks for
        // it.
        final BoxLayout seriesBox = axisLayout.buildLabel(sData,
                offsetW, axisLayout.shouldCheckAngle() &&
                !outer, totalWidth, getWidth(), angle, chartSeries);
        final long endPoints = outer ? mapStartPoint(seriesBox,
                pos) : mapEndPoint(seriesBox, pos);
        final DrawCommand2 labelEntry = outer
                ? host.getSlot(22)
                : host.getSlot(23);
        final float renderX = Float.intBitsToFloat((int) endPoints);
        final float renderY = PackedPoint.getY(endPoints);
        // The box transform is translated in place to the mapped position before it is added to
        // the slot.
        seriesBox.getTransform().getTransform().translate(renderX, renderY, 0);
        labelEntry.add(seriesBox.getTransform());
    }

    /**
     * Computes a narrowed plot rectangle that leaves room for angled primary labels;
     * Rectangle.EMPTY means no change. It works only when no style settings exist. The rotation's
     * minutes give the label angle, and the low floats of the two edge extents give the start and
     * end label sizes.
     */
    final Rectangle computeViewport() {
        if (!isUnset()) {
            return Rectangle.EMPTY;
        }
        final double hAngle = primary.getDataSource()
                .getActive()
                .getRotation()
                .getMinutes();
        final long minLocation = this.axisLayout.getEdgeRankFlagBits(true, this.currentOffset);
        final long maxLocation = this.axisLayout.getEdgeRankFlagBits(false, this.currentOffset);
        final float minCoord = Float.intBitsToFloat((int) minLocation);
        final float maxCoord = Float.intBitsToFloat((int) maxLocation);
        final float origin = this.axisLayout.adjustForAngle(minCoord);
        // cross holds for charts with more than one plot whose secondary axis has size 2; only
        // then is the host's label gap left untouched.
        final boolean cross = chart.getChartData().getPlots().size() > 1 &&
                this.secondary.getSize() == 2;
        final float hstart = computeMinGap(minCoord, hAngle);
        if (!cross) {
            host.setLabelGap(hstart);
        }
        // By precedence, totalW is 0 when not cross and the primary axis is visible or
        // non-crossing; otherwise it is the required right-side room.
        final float totalW = !cross && (primary.isVisible() ||
                primary.isNoCrossing()) ? 0f : computeRequiredOffset(maxCoord, hstart, hAngle);
        final float delta = getPlotArea().getRight() + totalW -
                                    Float.intBitsToFloat(
                                            (int) host.getDimensions());
        // If the left gap fits before the plot's x and nothing overflows on the right, the manual
        // area stands. Example: a chart width of 1000, plot x 50 and width 900, hstart 80 and
        // totalW 40 give delta −10, but hstart exceeds 50, so the code continues.
        if (hstart < getPlotArea().getX() &&
                (delta < 0)) {
            return Rectangle.EMPTY;
        } else {
            // Continuing the example without cross: fallback is min(1000 − 40 − 900, 50) = 50.
            // chosen is 80 when origin is not larger. Since 80 + 900 + 40 exceeds 1000, the width
            // becomes 1000 − 40 − 80 = 880.
            final float fallback = cross
                    ? Math.max(getPlotArea().getX() - delta, host.getMinGap()) : Math.min(Float.intBitsToFloat((int) host.getDimensions()) - totalW - getPlotArea().getWidth(),
                    getPlotArea().getX());
            final float chosen = Math.max(Math.max(fallback, origin), hstart);
            final float overflow = chosen + getPlotArea().getWidth() + totalW >
                                   Float.intBitsToFloat((int) host.getDimensions())
                    ? Float.intBitsToFloat(
                    (int) host.getDimensions()) - totalW - chosen
                    : getPlotArea().getWidth();
            return new Rectangle(chosen, getPlotArea().getY(), overflow,
                    getPlotArea().getHeight());
        }
    }

    @Override
    protected final void layoutPlane() {
        // Secondary insets are set first, then computeVerticalLayout places primary labels and
        // sets right and bottom insets. onPrepare, scale adjustment and the caption follow. The
        // caption replaces the bottom inset last, and padding floors are applied at the end.
        computeHorizontalLayout();
        computeVerticalLayout();

        onPrepare();

        adjustScaleFromSeries();

        layoutCaption();

        applyPaddingAll();
    }

    @Override
    protected final void onLayoutFirst() {
        // Both ends lie at the secondary base value, spanning the primary axis from min to max;
        // minor lines are drawn before major ones.
        final long startDim =
                toPixelPosition(primary.getAxisScale().getMin(), secondary.getAxisScale().getBaseValue(), false);
        final long endDim =
                toPixelPosition(primary.getAxisScale().getMax(), secondary.getAxisScale().getBaseValue(), false);
        if (secondary.getMarkerData() != null) {
            drawTicks(startDim, endDim, true, false);
        }
        if (secondary.getOffsetData() != null) {
            drawTicks(startDim, endDim, true, true);
        }
    }

    @Override
    protected final void onLayoutSecond() {
        // Both ends lie at the primary base value, spanning the secondary axis from min to max.
        final long startDim =
                toPixelPosition(primary.getAxisScale()
                                        .getBaseValue(), this.secondary.getAxisScale().getMin(), false);
        final long endDim =
                toPixelPosition(primary.getAxisScale()
                        .getBaseValue(), secondary.getAxisScale().getMax(), false);
        if (primary.getMarkerData() != null) {
            drawTicks(startDim, endDim, false, false);
        }
        if (primary.getOffsetData() != null) {
            drawTicks(startDim, endDim, false, true);
        }
    }

    /**
     * Runs recomputeLayout, and then, when primary labels are laid out, caches their packed extent
     * with spacing and turns it into insets. The label height plus distance becomes the bottom
     * inset (with extra padding) on the near side, or rightInset on the opposite side. The other
     * inset gets half the base size.
     */
    protected void computeVerticalLayout() {
        recomputeLayout();
        if (!primary.isVisible() &&
                !primary.isNoCrossing()) {
            final float hostOffset;
            final boolean needsSpacing = this.axisLayout.needsSpacing();
            // Storing the extent directly means later cachedOffsetY() calls return it instead of
            // recomputing with getWidth().
            this.cachedOffsetY = axisLayout.layoutFeatures(
                    this.currentOffset, needsSpacing, primary, getWidth());
            hostOffset = FloatPacker.highFloat(this.cachedOffsetY) +
                                 primary.getLabelDistance();
            rightInset = !primary.isOnOppositeSide() ? getHalfSize()
                                                       : hostOffset;
            bottomInset = !primary.isOnOppositeSide() ? hostOffset +
                    computeLabelPadding(
                            FloatPacker.highFloat(
                                    this.cachedOffsetY))
                                                       : getHalfSize();
        }
    }

    /**
     * Sets left and top insets for secondary labels from their width plus label distance. With a
     * manual plot area, only the part overflowing the plot's left edge, or past the space right of
     * the plot, becomes an inset, and only for an offset axis at position 1 or 2 on the matching
     * side. Otherwise the label side takes the full width and the other side the tolerance.
     */
    protected void computeHorizontalLayout() {
        if (!secondary.isVisible() &&
                !secondary.isNoCrossing()) {
            float tmp = 0f;
            float tmp2 = 0f;
            float tmp3 = Float.intBitsToFloat((int) cachedOffsetXValue()) +
                                 secondary.getLabelDistance();
            if (isFixedPlotArea()) {
                final boolean widthAxisOffset = secondary.isOffset() &&
                        secondary.getPosition() == 2;
                final boolean heightAxisOffset = secondary.isOffset() &&
                        secondary.getPosition() == 1;
                tmp = tmp3 - getPlotArea().getLeft();
                tmp2 = tmp3 - (Float.intBitsToFloat((int) host.getDimensions()) - getPlotArea().getRight());
                if (tmp > 0 &&
                        heightAxisOffset && !secondary.isOnOppositeSide()) {
                    leftInset = tmp;
                }
                if (tmp2 > 0 && widthAxisOffset && secondary.isOnOppositeSide()) {
                    topInset = tmp2;
                }
            }
            else {
                leftInset = !secondary.isOnOppositeSide() ? tmp3 : getTolerance();
                topInset = secondary.isOnOppositeSide() ? tmp3 : getTolerance();
            }
        }
        applyMinimumPadding();
    }

    @Override
    protected Options createFirstPlane() {
        // The axis line runs along the secondary axis at the primary base value; spatial plots
        // draw it with a fresh default format.
        final long startDim =
                toPixelPosition(primary.getAxisScale().getBaseValue(), secondary.getAxisScale().getMin(), false);
        final long endDim =
                toPixelPosition(primary.getAxisScale().getBaseValue(), secondary.getAxisScale().getMax(), false);
        final Options opt = new Options();
        // The new options are registered in host slot 9 before anything is drawn into them, so all
        // later output of this plane shares them.
        host.getSlot(9)
                .add(opt);
        final FormatState2 baseFmt =
                plotOptions.isSpatial()
                        ? new FormatState2()
                        : secondary.getBasePlot();
        renderLabel(startDim, endDim, secondary.getScale(), opt,
                baseFmt);
        // A style value of 3 skips drawing for that tick kind.
        if (secondary.getDepth() != 3) {
            drawAxisLabels(true, opt, true);
        }
        if (secondary.getRow() != 3) {
            drawAxisLabels(false, opt, true);
        }
        addAxisLabels(true);
        return opt;
    }

    @Override
    protected Options createSecondPlane() {
        final long startDim =
                toPixelPosition(primary.getAxisScale().getMin(), secondary.getAxisScale().getBaseValue(), false);
        final long endDim =
                toPixelPosition(primary.getAxisScale().getMax(), secondary.getAxisScale().getBaseValue(), false);
        final Options opt = new Options();
        // The primary axis plane goes into host slot 11.
        host.getSlot(11)
                .add(opt);
        final FormatState2 baseFmt =
                plotOptions.isSpatial()
                        ? new FormatState2()
                        : primary.getBasePlot();
        renderLabel(startDim, endDim, primary.getScale(), opt,
                baseFmt);
        // When a caption exists on a swapped, unhighlighted plane, only the axis line is drawn
        // here.
        if (titleLayout != null &&
                swapped && !primary.isHighlighted()) {
            return opt;
        }
        if (primary.getDepth() != 3) {
            drawAxisLabels(true, opt, false);
        }
        if (primary.getRow() != 3) {
            drawAxisLabels(false, opt, false);
        }
        // Primary labels are added only for a crossing axis, and resetSelection runs after them.
        if (!primary.isNoCrossing()) {
            addAxisLabels(false);
            resetSelection();
        }
        return opt;
    }

    @Override
    protected void onBeforeFinish() {
        // Nothing is drawn unless layoutCaption built a caption.
        if (titleLayout == null) {
            return;
        }
        final DrawCommand2 exitBox = host.getSlot(12);
        // The slot is cleared first so repeated calls replace the label box instead of stacking
        // copies.
        exitBox.clear();
        exitBox.add(createLabelBox());
    }

    @Override
    public final long getPointsAt(final double first,
                                   final double second,
                                   final boolean snap) {
        // When swapped, first is the primary (x) value; otherwise second is. A NaN on either axis
        // falls back to that axis's base value.
        final double vX = swapped ? first : second;
        final double vY = swapped ? second : first;
        final long px = this.toPixelPosition(
                (Double.isNaN(vX)) ? this.primary.getAxisScale().getBaseValue() : vX,
                (Double.isNaN(vY)) ? this.secondary.getAxisScale().getBaseValue() : vY,
                snap);
        // Moving x by half a primary step and y by half a secondary step puts points in the middle
        // of grouped categories.
        final float ox = Float.intBitsToFloat((int) px) + halfSpanY();
        final float oy = PackedPoint.getY(px) - halfSpanX();
        return PackedPoint.pack(ox, oy);
    }

    protected final Options createLabelBox() {
        // The reserved axis space is the primary label height plus label distance and tick
        // spacing; cachedOffsetY() may compute the extent here.
        final float axisSpace = FloatPacker.highFloat(
                cachedOffsetY()) + primary.getLabelDistance() +
                                        primary.getTickSpacing();
        return titleLayout.createLabels(leftInset, topInset,
                bottomInset, swapped, axisSpace);
    }

    @Override
    public final float getBarWidth(int count,
                                        int gapPercent,
                                        int overlapPercent) {
        // Divides a category step among the bars plus gap, minus overlap between neighbours.
        // Example: step 100, two bars, gap 150 and overlap 0 give 100 / 3.5 ≈ 28.6; with overlap
        // 100, 100 / 2.5 = 40.
        return (swapped ? stepX() : stepWidth()) /
                       (count + (gapPercent / 100f) -
                        (overlapPercent / 100f) *
                        (count - 1));
    }

    @Override
    public final int getDimensionCount() {
        return 1;
    }

    protected final long toPixelPair(final double xValue, final double yValue) {
        return toPixelPosition(xValue, yValue, false);
    }

    @Override
    public final int getOrientation() {
        // Orientation follows the secondary axis direction.
        return this.secondary.getDirection().getOrientation();
    }

    @Override
    public void layout() {
        layoutAll();
    }

    /**
     * Draws a tick or axis line through renderRange. It is protected and not final, so a subclass
     * may replace how these lines are drawn.
     */
    protected void drawSeriesPath(final long start,
                                  final long end,
                                  final FormatState2 format,
                                  final boolean majorTick,
                                  final boolean offset) {
        renderRange(start, end, format, majorTick);
    }

    @Override
    public final void setOffsets(float left,
                             float right,
                             float top,
                             float bottom) {
        super.setOffsets(left, right, top, bottom);
        // Labels are re-placed only for non-spatial charts without a manual layout, not locked,
        // and with more than one plot; other charts keep the placement from layoutPlane.
        if (!plotOptions.isSpatial() &&
                !this.isFixedPlotArea() &&
                !this.chart.getChartData().isLocked() &&
                this.chart.getChartData().getPlots().size() > 1) {
            this.recomputeLayout();
        }
    }

    @Override
    public float getZOrigin() {
        throw new UnsupportedOperationException(
                "Z axis is not available for 2D Cartesian plane.");
    }

    protected final long cachedOffsetY() {
        // Filled from the full width with no spacing when no value is cached; once
        // computeVerticalLayout stores an extent, it is returned as is.
        if (FloatPacker.isZeroBits(cachedOffsetY)) {
            cachedOffsetY = convertPixelsY(getWidth());
        }
        return cachedOffsetY;
    }

}
