/*
 * Base class for a two-axis chart plane used as a RenderingContext. It holds two series, the plane
 * bounds and four insets, and turns data points into packed coordinates through the subclass's
 * getPointsAt. The four insets are shared state: setOffsets only grows them, applyInsets trims
 * them against the bounds, and getWidth, getHeight and getInnerBounds are derived from them.
 * prepare and flush each run their hooks once, and layoutAll measures before it trims. The render
 * helpers send lines and paths to Formats, using the host's layouts.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.IntList;
import app.core.MathUtil;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StringUtils3;
import app.core.StrokeStyle;

abstract class AbstractPlane implements RenderingContext {
    protected float bottomInset;

    protected float leftInset;

    /**
     * When false, applyInsets leaves the insets unchanged and setOffsets skips its overlap
     * trimming.
     */
    protected boolean constrained;

    /**
     * Set by prepare so that its body runs only once.
     */
    private boolean prepared;

    protected Rectangle bounds;

    protected ChartSeries2 secondary;

    /**
     * Set by flush so that its layout hooks run only once.
     */
    private boolean finalized;

    /**
     * Copied from the second constructor argument's offset flag; it decides which argument is
     * stored in primary.
     */
    protected boolean swapped;

    protected ChartSeries2 primary;

    protected RenderContext host;

    protected float rightInset;

    protected float topInset;

    protected AbstractPlane(final ChartSeries2 primary, final ChartSeries2 secondary, final RenderContext
            host, final Rectangle bounds, final boolean constrained) {
        // When the first series' index differs from the second's order, the first takes its scale
        // from the second before the roles are assigned. If the second series is not offset, the
        // arguments trade places: primary holds the second argument and secondary holds the first.
        if (primary.getSeriesIndex() != secondary.getOrder()) {
            primary.setScale(secondary);
        }

        this.host = host;
        this.swapped = secondary.isOffset();
        this.primary = this.swapped ? primary : secondary;
        this.secondary = this.swapped ? secondary : primary;
        this.bounds = bounds;
        this.constrained = constrained;
    }

    private void renderSegments(final long[] coordinates, final FormatState2 state,
                                final boolean primarySide) {
        // A primary-side path is formatted against the style table and any other path against the
        // header box.
        LayoutBase layout = primarySide ? host.getLayout().getStyleTable() : host.getLayout().getHeaderBox();
        Rectangle originalBounds = layout.getListContext().getBounds();
        // The layout's list bounds are replaced by this plane's bounds only for the render call
        // and are put back afterwards, so other users of the layout see their own bounds again.
        layout.getListContext().setBounds(bounds);
        PathElement el = PathElement.fromPoints(coordinates, false, false);
        el.setState(Formats.createState(state, layout, 0));
        Formats.render(el, host.getSlot(0), state, layout);
        layout.getListContext().setBounds(originalBounds);
    }

    /**
     * For a ranged series, the value is clamped at 0 and shifted by the highlight offset, then
     * measured as a log distance from that offset (the axis base value, where the other axis
     * crosses; 1 by default on a log axis), so 0 maps to 0. Example: base 10, offset 1,
     * value 99 gives log(100) - log(1) = 2, then 2 * scale. Other series return value * scale.
     */
    protected static float scaleClamped(double unscaledString, double scale, final ChartSeries2 series) {
        double scaledString;
        if (series.isLogarithmic()) {
            double adjusted = Math.max(unscaledString, 0.0);
            double logArg = adjusted + series.getAxisScale().getBaseValue();
            double base = series.getDirection().getLogBase();
            double maxLog = DecimalMath.logBase(logArg, base);
            double normLog = DecimalMath.logBase(series.getAxisScale().getBaseValue(), base);
            scaledString = (float) (maxLog - normLog);
        } else {
            scaledString = unscaledString;
        }

        return (float) (scaledString * scale);
    }

    private boolean isBeyondLimit(final float value, final float limit, final boolean start) {
        // Start edges are padded by half the primary font height, the others by 1.25 times the
        // layout spacing. A value close to that padding, or below the limit, counts as beyond it.
        float padding = start ? getHalfSize() : getTolerance();
        return MathUtil.nearlyEqual(value, padding) || value < limit;
    }

    private static boolean isInvalidPoint(NumericValue2 series0val, NumericValue2 series1val, int index, ChartSeries2 primary,
                                          ChartSeries2 secondary) {
        // A NaN value disqualifies a point only when index is negative, which getSegmentIndices
        // passes while no run is open. Inside an open run, NaN points still count as valid.
        return series0val == null || series1val == null
                || (index < 0 && (Double.isNaN(series0val.asDouble()) || Double.isNaN(series1val.asDouble())))
                || ExcludedValues.isExcluded(primary, series0val.asDouble())
                || ExcludedValues.isExcluded(secondary, series1val.asDouble());
    }

    @Override
    public final float getRightOffset() {
        return rightInset;
    }

    @Override
    public final long getPointAt(final double x, final double y) {
        return getPointsAt(x, y, true);
    }

    protected abstract void renderSeries(NumericValue2 value, boolean firstSeries);

    protected final void renderIfUsable(final NumericValue2 axisItem0, final boolean primary) {
        // A primary request checks the secondary axis and the other way round. The value is
        // dropped when that axis has no crossing or when the value's text is empty.
        ChartSeries2 axisObj = primary ? this.secondary : this.primary;
        if (axisObj.isNoCrossing()) {
            return;
        }

        String string = axisItem0.toText();
        boolean isEmpty = !StringUtils3.isNotEmpty(string);
        if (isEmpty) {
            return;
        }

        renderSeries(axisItem0, primary);
    }

    protected final void renderLabel(final long coordinate0, final long coordinate1, final StrokeStyle style,
                                     final Options renderable, final FormatState2 formatState) {
        PathElement el = PathElement.line(coordinate0, coordinate1, style);
        // Draws a straight line between two packed points with the given stroke, formatted against
        // the chart type defaults rather than the layouts that renderSegments uses.
        Formats.render(el, renderable, formatState, host.getLayout().getChartTypeDefaults());
    }

    protected final void renderRange(final long coordinate0, final long coordinate1,
                                     final FormatState2 state, final boolean primarySide) {
        // Wraps the two end points into the array form that renderSegments turns into one path.
        long[] coordinates = new long[]{coordinate0, coordinate1};
        renderSegments(coordinates, state, primarySide);
    }

    protected final void renderArray(final long[] coordinates, final FormatState2 state, final boolean primarySide) {
        renderSegments(coordinates, state, primarySide);
    }

    protected final float getHalfSize() {
        return primary.getFontHeight() / 2.0F;
    }

    protected final float getTolerance() {
        return host.getLayout().spacing * 1.25F;
    }

    protected void onPrepare() {
    }

    protected abstract void layoutPlane();

    protected void applyInsets() {
        if (!constrained) {
            return;
        }

        // The right limit is taken from the bounds' top. The top limit is the low 32 bits of the
        // host dimensions read as a float, minus the bounds' right. The bottom limit is the high
        // float of the same value minus the bounds' bottom.
        float boundLeft = bounds.getLeft();
        float boundRight = bounds.getTop();
        float dSize = Float.intBitsToFloat((int) host.getDimensions());
        float boundTop = dSize - bounds.getRight();
        float boundBottom = FloatPacker.highFloat(host.getDimensions()) - bounds.getBottom();

        // Left and top use the tolerance padding, right and bottom use the half font height.
        // Example: leftInset 30 with bounds left 10 becomes 20, while leftInset 8 is below 10 and
        // becomes 0.
        if (isBeyondLimit(leftInset, boundLeft, false)) {
            leftInset = 0.0F;
        } else {
            leftInset -= boundLeft;
        }

        if (isBeyondLimit(rightInset, boundRight, true)) {
            rightInset = 0.0F;
        } else {
            rightInset -= boundRight;
        }

        if (isBeyondLimit(topInset, boundTop, false)) {
            topInset = 0.0F;
        } else {
            topInset -= boundTop;
        }

        if (isBeyondLimit(bottomInset, boundBottom, true)) {
            bottomInset = 0.0F;
        } else {
            bottomInset -= boundBottom;
        }
    }

    /**
     * Measuring must come first because applyInsets adjusts the insets that layoutPlane sets.
     */
    protected final void layoutAll() {
        layoutPlane();

        applyInsets();
    }

    protected abstract void onLayoutFirst();

    protected abstract void onLayoutSecond();

    protected void onAfterLayout() {
    }

    protected abstract Options createFirstPlane();

    protected abstract Options createSecondPlane();

    protected void onBeforeFinish() {
    }

    @Override
    public long[] getPoints(final ChartContext source) {
        // Slots for null points, or for points with no category, stay 0. A NaN point reuses the
        // previous slot's coordinate. At index 0 there is no previous slot, so getPointsAt
        // receives the NaN values.
        long[] coordinates = new long[source.getPointCount()];
        for (int index = 0; index < source.getPointCount(); index++) {
            NumericValue2 axisItem0 = source.getPoint(index);
            NumericValue2 axisItem1 = axisItem0 == null ? null : source.getCategories().lookup(axisItem0.getPrimaryRank());
            if (axisItem1 == null || axisItem0 == null) {
                continue;
            }

            boolean isNaNPoint = Double.isNaN(axisItem0.asDouble()) || Double.isNaN(axisItem1.asDouble());
            if (isNaNPoint && index > 0) {
                coordinates[index] = coordinates[index - 1];
            } else {
                coordinates[index] = this.getPointsAt(axisItem0.asDouble(), axisItem1.asDouble(), true);
            }
        }

        return coordinates;
    }

    protected void onFinish() {
    }

    // Computes the packed coordinates of the given point for this plane type.
    @Override
    public abstract long getPointsAt(double x, double y, boolean ignoreNaN);

    public final boolean isConstrained() {
        return constrained;
    }

    @Override
    public FloatMatrix getFrontOffsetMatrix(final int index, final int flags) {
        return new FloatMatrix();
    }

    @Override
    public final float getTopOffset() {
        return topInset;
    }

    @Override
    public void reset() {
    }

    @Override
    public final int[] getSegmentIndices(final ChartContext source) {
        // Both branches pick the same series: specialPrimary is always the constructor's first
        // argument and specialSecondary its second, whatever swapped is.
        ChartSeries2 specialPrimary = swapped ? primary : secondary;
        ChartSeries2 specialSecondary = swapped ? secondary : primary;

        IntList list = new IntList();
        // The result is a flat list of start index and length pairs, one pair per run of
        // consecutive valid points. Example: valid, valid, null, valid gives [0, 2, 3, 1].
        int startIndex = -1, tokenResetLen = 0;
        for (int index = 0, total = source.getPointCount(); index < total; index++) {
            NumericValue2 axisItem0 = source.getPoint(index);
            NumericValue2 axisItem1 = axisItem0 == null ? null : source.getCategories().lookup(axisItem0.getPrimaryRank());
            boolean isValidSeries = !isInvalidPoint(axisItem0, axisItem1, startIndex, specialPrimary, specialSecondary);
            if (!isValidSeries) {
                if (startIndex >= 0 && tokenResetLen > 0) {
                    list.add(startIndex);
                    list.add(tokenResetLen);
                    startIndex = -1;
                    tokenResetLen = 0;
                }
            } else {
                if (startIndex < 0) {
                    startIndex = index;
                }

                tokenResetLen += 1;
            }
        }

        // Closes a run that reaches the last point, because the loop only closes a run when it
        // meets an invalid point.
        if (startIndex >= 0 && tokenResetLen > 0) {
            list.add(startIndex);
            list.add(tokenResetLen);
        }

        return list.toArray();
    }

    @Override
    public final float getFloorOffset() {
        return 0.0F;
    }

    @Override
    public final float getHeight() {
        // Height subtracts the right and bottom insets and width subtracts the left and top
        // insets. Both are floored at 0, so large insets give an empty area rather than a negative
        // size.
        return Math.max(bounds.getHeight() - (rightInset + bottomInset), 0.0F);
    }

    @Override
    public final float getLeftOffset() {
        return leftInset;
    }

    @Override
    public final void prepare() {
        // Later calls return at once. A hidden primary series triggers createSecondPlane and a
        // hidden secondary series triggers createFirstPlane, and both results are discarded.
        // onFinish then runs before onBeforeFinish.
        if (prepared) {
            return;
        }

        if (!primary.isVisible()) {
            createSecondPlane();
        }

        if (!secondary.isVisible()) {
            createFirstPlane();
        }

        onFinish();
        onBeforeFinish();
        prepared = true;
    }

    @Override
    public final boolean expandToInclude(final Rectangle bounds) {
        // Always reports that nothing was expanded; the given rectangle is not used.
        return false;
    }

    @Override
    public final float getWidth() {
        return Math.max(bounds.getWidth() - (leftInset + topInset), 0.0F);
    }

    @Override
    public final float getWidthSpan() {
        // Width and depth spans are not available on this kind of plane, so callers must not ask
        // for them.
        throw new UnsupportedOperationException(
                "Getting PieHorizontalRadius is not supported for this type of plane.");
    }

    @Override
    public Rectangle getInnerBounds() {
        // The inner rectangle is placed at x = leftInset and y = rightInset, with the width and
        // height computed above.
        return new Rectangle(leftInset, rightInset, getWidth(), getHeight());
    }

    @Override
    public final float getDepthSpan() {
        throw new UnsupportedOperationException("Getting PieVerticalRadius is not supported for this type of plane.");
    }

    @Override
    public final void flush() {
        if (finalized) {
            return;
        }

        // The second layout hook runs before the first, then onAfterLayout; later calls do
        // nothing.
        onLayoutSecond();
        onLayoutFirst();
        onAfterLayout();
        finalized = true;
    }

    @Override
    public FloatMatrix getRearOffsetMatrix(final int index) {
        return new FloatMatrix();
    }

    @Override
    public void setOffsets(final float leftMargin, final float rightMargin, final float topMargin,
                             final float bottomMargin) {
        // Insets only grow: each takes the larger of its current value and the new margin. When
        // constrained, a non-zero top inset loses the left inset if the bounds start left of it;
        // the bottom inset loses the right inset in the same way against the bounds' top. Example:
        // left 20, top 50 and bounds left 5 give top 30.
        leftInset = Math.max(leftInset, leftMargin);
        topInset = Math.max(topInset, topMargin);
        rightInset = Math.max(rightInset, rightMargin);
        bottomInset = Math.max(bottomInset, bottomMargin);

        if (constrained) {
            if (!MathUtil.isZero(topInset) && bounds.getLeft() < leftInset) {
                topInset -= leftInset;
            }

            if (!MathUtil.isZero(bottomInset) && bounds.getTop() < rightInset) {
                bottomInset -= rightInset;
            }
        }
    }

    @Override
    public final Transformer getTransformer() {
        // Returns a new empty transformer on each call, so the plane supplies no transform of its
        // own.
        return NodeFactory2.createEmpty();
    }

    @Override
    public final float getBottomOffset() {
        return bottomInset;
    }

    @Override
    public final Rectangle getBounds() {
        return bounds;
    }
}
