/*
 * Holds the value points of one chart axis and derives the range, ticks, snapping and base value
 * from them. Points are first collected into pointSet through addPoint and the methods that feed
 * it. The sorted points, ticks, counts and base value are then built lazily on first read and
 * cached until clear. Subclasses picked by createRoot shape the final points through layoutPoints.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import java.util.Arrays;

abstract class AxisScale
{
    ChartSeries2 options;
    private int          index;
    private int          size;
    private double       scale;
    /**
     * Set after a route's points are added; while it is set, setLabelText does nothing, so only
     * the first route since clear can set the format.
     */
    private boolean      built;
    /**
     * Caches for countSpecial and countVisible; -1 means the points have not been counted yet.
     */
    private int          labeledCount    = -1;
    private int          visibleCount    = -1;
    /**
     * Points keyed by rank, or for index 2 only the running minimum at key 0 and the running
     * maximum at key 1.
     */
    private IntKeyDictionary<NumericValue2> pointSet = new IntKeyDictionary<NumericValue2>();
    private NumericValue2[] points;
    private NumericValue2[] ticks;
    /**
     * NaN means not computed, so a NaN base value is computed again on every call.
     */
    private double          cachedValue = Float.NaN;

    /**
     * Returns the point nearest the adjusted value, or that value itself when it lies outside
     * min..max. The search keeps points[lo] at or below the value and points[hi] above it; with
     * points 0, 10, 20 and value 14 it ends at lo 1 and hi 2, and 10 wins at distance 4 against 6.
     * A tie goes to the right point.
     */
    public final double snapToPoint(final double value)
    {
        final double v = adjustValue(value);
        if ((v < getMin()) || (v > getMax()))
            return v;

        NumericValue2 closest;
        NumericValue2 left;
        NumericValue2 right;
        int lo = -1;
        int hi = points.length;

        // binary search for the last point not above the value
        while ((hi - lo) > 1)
        {
            final int mid = (int)DecimalMath.rint((lo + hi) / 2.0);

            if (MathUtil.isLessOrEqual(points[mid].asDouble(), v))
                lo = mid;
            else
                hi = mid;
        } ;

        // A value equal to the last point leaves hi past the end; clamping makes both sides that
        // last point.
        if (hi >= points.length)
            hi = points.length - 1;

        if (lo < 0)
            lo = 0;

        left = points[lo];
        right = points[hi];

        if (Math.abs(right.asDouble() - v) > Math.abs(left.asDouble() - v))
            closest = left;
        else
            closest = right;

        return closest.asDouble();
    }

    /**
     * Drops the points collected so far and everything built from them (points, ticks, label
     * and visible counts, base value), so the scale is collected and built again.
     */
    final void clear()
    {
        pointSet = new IntKeyDictionary<NumericValue2>();
        points = null;
        ticks = null;
        built = false;
        labeledCount = -1;
        visibleCount = -1;
        cachedValue = Float.NaN;
    }

    protected double adjustValue(final double value)
    {
        return value;
    }

    final int getIndex()
    {
        return index;
    }

    final double getScale()
    {
        return scale;
    }

    final int getSize()
    {
        return size;
    }

    final void setIndex(final int i)
    {
        index = i;
    }

    final void setScale(final double s)
    {
        scale = s;
    }

    final void setSize(final int s)
    {
        size = s;
    }

    protected AxisScale(final ChartSeries2 opt)
    {
        options = opt;
        index = options.getWeight();
        size = options.getColumn();
        scale = options.getAutoScale();
    }

    protected double getDefaultValue()
    {
        return getMin();
    }

    /**
     * Reads the axis scale of the options, not this one: size 1 gives its maximum and size 2 its
     * minimum. For size 3 the group value is clamped into min..max. For index 1, or a marked
     * series that is not percent, the value counts from 1 instead, so value 3 with min 0 gives 2.
     */
    private double computeBaseValue()
    {
        switch (options.getGroupSeries().getSize())
        {
            case 1:
                return options.getAxisScale().getMax();
            case 2:
                return options.getAxisScale().getMin();
            case 3:
                final double min = options.getAxisScale().getMin();
                final double max = options.getAxisScale().getMax();

                double v = options.getGroupSeries().getValue();
                if (((options.getIndex() != 1) && ((!options.isMarked()) || options.isPercent())))
                {
                    if ((MathUtil.isLessOrEqual(v, max)) && (MathUtil.isGreaterOrEqual(v, min)))
                        return v;

                    if (v > max)
                        return max;
                    else
                        return min;
                }
                else
                    v = Math.max(v, 1);

                return (v + min - 1);
            default:
                return getDefaultValue();
        }
    }

    /**
     * Scales one eighth of the height by max over the area's maximum width, takes the geometric
     * mean with the eighth when the layout option is 0, then applies the span as a percent. When
     * max is that width, height 80 and span 50 give 5.
     */
    private static float computeSpacing(final TableCellAccess area, final float max, final float height)
    {
        final float normal = height / 8;
        final float wd = max / area.getMaxWidth();
        float weighted = (wd * normal);

        if (area.getLayoutOption() == 0)
            weighted = (float)Math.sqrt(weighted * normal);

        return (float)(weighted * (area.getSpan() / 100F));
    }

    /**
     * Picks a format from the route's first point. Percent mode on index 2 gives a percent format;
     * otherwise the cell's formula is used, and failing that the route cursor's format code. A
     * general format is not applied.
     */
    private void setLabelText(final RouteHandle route, final NumericValue2 oValue)
    {
        String formatTxt2 = "";

        if (options.getDataSet() != null && !options.getDataSet().isEmpty())
            return;

        if (built)
            return;

        final NumericCell vx = Casts.cast(oValue, NumericCell.class);

        if (options.getModel().isPercentMode() && options.getIndex() == 2)
            formatTxt2 = "0%";
        else if (vx != null && vx.getFormula() != null)
            formatTxt2 = vx.getFormula();
        else if (route.getCursor() != null && route.getCursor().getFormatCode() != null)
            formatTxt2 = route.getCursor().getFormatCode();

        if (!FormatCodes.isGeneralFormat(formatTxt2))
            options.setFormat(formatTxt2);
    }

    /**
     * Caps the count so each label keeps at least 635 units of the axis extent. Extent 6350, count
     * 20 and step 1 give 317.5 per label, so the count becomes 10 ticks. A zero extent forces 2,
     * and the result is at least 1.
     */
    protected final int computeTickCount(int count, final int labelStep)
    {
        final float extent;

        if (options.isVertical())
            extent = options.getArea().getHeight();
        else
            extent = options.getArea().getWidth();

        // When this is 0, the float division below gives infinity for a positive extent, so the
        // count is kept.
        final int perLabel = count / labelStep;

        // cap the tick count by the available extent
        if (MathUtil.areEqual(extent, 0.0F))
            count = 2;
        else if (extent / perLabel < 635.0)
            count = (int)(extent / 635.0);

        return Math.max(1, count);
    }

    /**
     * The step is the minor unit option, or the gap between the first two points divided by 2
     * (marked) or 5 when the unit is automatic or percent, floored at a hundredth of that gap.
     * Points 0..100 in tens, automatic and unmarked, give step 2 and 50 ticks. A 6350 extent caps
     * that at 10, so the step becomes 10 and eleven ticks are returned. The local labeledCount
     * hides the field.
     */
    protected NumericValue2[] computeTicks()
    {
        final int displayLabels = options.hasNoLabel() ? 1 : options.getSpacing();
        final NumericValue2[] points = getPoints();
        double step = options.getScalar();
        // Reads points 0 and 1, so at least two points must be built.
        double epsilon = Math.abs(getPoints()[1].asDouble() - points[0].asDouble());
        NumericValue2[] result;
        int count;
        int labeledCount;

        if (options.isAutoMinorUnit() || options.isPercent())
            step = epsilon / (options.isMarked() ? 2 : 5);

        final double minDigits = epsilon / 100.0;

        if (step < minDigits)
            step = minDigits;

        count = (int)DecimalMath.rint(getRange() / step);

        labeledCount = computeTickCount(count, displayLabels);

        if (count != labeledCount)
            step = getRange() / labeledCount;

        result = new NumericValue2[labeledCount + 1];

        for (int i = 0; i <= labeledCount; i++)
            result[i] = new NumericCell(i, (i * step) + getMin(), options.getLabel(), options.getDisplayUnitDivisor());

        return result;
    }

    final IntKeyDictionary<NumericValue2> getPointSet()
    {
        return pointSet;
    }

    /**
     * Index 0 and index 2 pick their class by the percent and logarithmic flags; any other index
     * uses ExpandAction.
     */
    static AxisScale createRoot(final ChartSeries2 opt)
    {
        AxisScale axis;
        switch (opt.getIndex())
        {
            case 0:
                if (opt.isPercent())
                    axis = new PeriodSeriesCalculator(opt);
                else
                    axis = new ExpandAction(opt);
                break;
            case 2:
                if (opt.isLogarithmic())
                    axis = new LogAxis(opt);
                else
                    axis = new AxisScaleCalculator(opt);
                break;
            default:
                axis = new ExpandAction(opt);
                break;
        }

        return axis;
    }

    /**
     * Runs only for index 2 with a TableCellAccess model. It widens the stored extremes by
     * computeSpacing, using a height that runs from the maximum down to the lower of the minimum
     * and zero. Min -20, max 60 and span 50 give height 80, margin 5, and points -25 and 65; these
     * go through addPoint, so they replace keys 0 and 1.
     */
    final void addBaselinePoints()
    {
        final TableCellAccess area = Casts.cast(options.getModel(), TableCellAccess.class);

        if (area == null)
            return;

        if (options.getIndex() != 2)
            return;

        if (pointSet.getCount() < 2)
            return;

        final NumericCell min = Casts.cast(pointSet.get(0), NumericCell.class);
        final NumericCell max = Casts.cast(pointSet.get(1), NumericCell.class);

        if (NumericValue2.isNaNOrNull(min) || NumericValue2.isNaNOrNull(max))
            return;

        final float weighted;
        final double offset;

        weighted = computeSpacing(area, area.getMaxWidth(), (float)(max.asDouble() - Math.min(min.asDouble(), 0.0)));
        offset = weighted;

        addPoint(new NumericCell(0, min.asDouble() - offset, min.getFormula()));
        addPoint(new NumericCell(1, max.asDouble() + offset, max.getFormula()));
    }

    final void copyPointsTo(final AxisScale target)
    {
        for (final NumericValue2 v : pointSet.getValues())
            target.addPoint(v);
    }

    /**
     * Counts the selectable built points once and caches the result until clear.
     */
    final int countSpecial()
    {
        if (labeledCount < 0)
        {
            labeledCount = 0;

            for (final NumericValue2 p : getPoints())
            {
                if (p.isSelectable())
                    ++labeledCount;
            }
        }

        return labeledCount;
    }

    /**
     * Counts the points with a non-zero secondary rank, raises the count to at least 2, and caches
     * it until clear.
     */
    final int countVisible()
    {
        if (visibleCount < 0)
        {
            visibleCount = 0;

            for (final NumericValue2 p : getPoints())
            {
                if (p.getSecondaryRank() != 0)
                    ++visibleCount;
            }

            visibleCount = Math.max(2, visibleCount);
        }

        return visibleCount;
    }

    private int edgeIndex(final NumericValue2[] pts)
    {
        return options.isNone() ? 0 : (pts.length - 1);
    }

    /**
     * Reads points 0..count-1 from the route; only point 0 is offered to setLabelText.
     */
    private void addPoints(final RouteHandle route, final int count)
    {
        for (int x = 0; x < count; ++x)
        {
            final NumericValue2 orientation = route.lookup(x);

            if (x == 0)
                setLabelText(route, orientation);

            addPoint(orientation);
        }

        built = true;
    }

    /**
     * The step is 1 for inverted or percent series, otherwise the auto scale, and it is negated
     * when isNone. When the first point is zero and the weight is 0, the average gap is used
     * instead: points 0, 5, 10 with baseline 10 give 15.
     */
    private float computeOffset(final NumericValue2 baseline, final NumericValue2[] pts)
    {
        final float base = (options.isInverted2() || options.isPercent()) ?
            1F : (float)options.getAutoScale();

        // negated for reflection if orientation indicates
        float delta = options.isNone() ? -base : base;
        final int dir = options.getWeight();

        if (pts[0].isZero() && (dir == 0))
            delta = (pts[pts.length - 1].asFloat() - pts[0].asFloat()) / (pts.length - 1);

        return (baseline.asFloat() + delta);
    }

    final double getMin()
    {
        return getPoints()[0].asDouble();
    }

    final double getMax()
    {
        return getPoints()[getPoints().length - 1].asDouble();
    }

    final boolean hasPoints()
    {
        return (pointSet.getCount() > 0);
    }

    /**
     * Index 0 and index 1 keep one cell per primary rank. Index 2 drops excluded and NaN values
     * and keeps only the extremes, so adding 5, 3, 8 leaves 3 at key 0 and 8 at key 1; the first
     * cell fills both keys. Other indexes store nothing.
     */
    final void addPoint(final NumericValue2 cell)
    {
        if (cell == null)
            return;
        switch (options.getIndex())
        {
            case 0:
            case 1:
                pointSet.set(cell.getPrimaryRank(), cell);
                break;
            case 2:
                if (!ExcludedValues.isExcluded(options, cell.asDouble()))
                {
                    if (!Double.isNaN(cell.asDouble()))
                    {
                        final NumericValue2 minX = pointSet.get(0);
                        final NumericValue2 maxX = pointSet.get(1);

                        if ((minX == null) || (cell.asDouble() < minX.asDouble()))
                            pointSet.set(0, cell);

                        if ((maxX == null) || (cell.asDouble() > maxX.asDouble()))
                            pointSet.set(1, cell);
                    }
                }
            default:
        }
    }

    protected final NumericValue2 pickEdgePoint(final NumericValue2[] source)
    {
        return source[edgeIndex(source)];
    }

    /**
     * The rank is 0 when isNone, otherwise one past the source's last index.
     */
    protected NumericValue createEdgePoint(final NumericValue2[] source)
    {
        final int rank = options.isNone() ? 0 : source.length;
        final NumericValue2 baseline = source[edgeIndex(source)];

        return new NumericValue(rank, computeOffset(baseline, source), true);
    }

    /**
     * Works only when zero is in the group. It copies into an array one longer, shifted right when
     * isNone, and places the edge point computed from the unshifted source at the front or the
     * back.
     */
    protected final NumericValue2[] appendEdgePoint(final NumericValue2[] source)
    {
        if (!options.isZeroInGroup())
            return source;

        final NumericValue2[] destination = new NumericValue2[source.length + 1];

        if (options.isNone())
            System.arraycopy(source, 0, destination, 1, source.length);
        else
            System.arraycopy(source, 0, destination, 0, source.length);

        destination[edgeIndex(destination)] = createEdgePoint(source);

        return destination;
    }

    protected abstract NumericValue2[] layoutPoints(final NumericValue2[] source);

    /**
     * The array length is at least 2, except that a single point with zero in the group stays
     * alone. Empty slots get whole numbers one above the truncated value before them, starting
     * from 0: an empty set gives 0, 1 and a lone 4.7 gives 4.7, 5. The array is sorted before
     * layoutPoints.
     */
    private NumericValue2[] buildPoints()
    {
        final boolean flag = this.options.isZeroInGroup();
        int extra = 2;
        if ((flag && (this.pointSet.getCount() != 0)) || (this.pointSet.getCount() > extra))
            extra = this.pointSet.getCount();

        final NumericValue2[] points = new NumericValue2[extra];

        int pos = 0;
        for (final NumericValue2 item : this.pointSet.getValues())
        {
            points[pos] = item;
            ++pos;
        }

        for (int k = pos; k < points.length; ++k)
        {
            final int y = (k == 0) ? 0 : (int)points[k - 1].asDouble() + 1;
            final NumericValue point = new NumericValue(k, y);
            points[k] = point;
        }

        Arrays.sort(points);

        return layoutPoints(points);
    }

    /**
     * Built on the first call and kept until clear, like the ticks.
     */
    final NumericValue2[] getPoints()
    {
        if (points == null)
            points = buildPoints();

        return points;
    }

    final NumericValue2[] getTicks()
    {
        if (ticks == null)
            ticks = computeTicks();

        return ticks;
    }

    double getRange()
    {
        final double result = Math.abs(getMax() - getMin());

        return result;
    }

    /**
     * Crossing 0 uses the maximum, crossing 1 the minimum, and anything else the base value.
     */
    final double getAnchor()
    {
        switch (options.getGroupSeries().getCrossing())
        {
            case 0:
                return getMax();
            case 1:
                return getMin();
            default:
                return getBaseValue();
        }
    }

    final double getBaseValue()
    {
        if (Double.isNaN(cachedValue))
            cachedValue = computeBaseValue();

        return cachedValue;
    }

    /**
     * The axis's upper and lower series are added with the same count when the axis is of the
     * trailing or bounded kind.
     */
    final void addLabelsFrom(final RouteHandle xs, final ChartAxis axis, final int count)
    {
        addPoints(xs, count);

        if (axis == null)
            return;

        if (axis.isTrailingKind())
            addPoints(axis.getUpperSeries(), count);

        if (axis.isBoundedKind())
            addPoints(axis.getLowerSeries(), count);
    }
}
