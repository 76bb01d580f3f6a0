/*
 * Computes the tick values for a numeric chart axis. layoutPoints first runs initialize, which
 * reads each bound from the options or from the first and last input values, passes the bounds
 * through a fixed chain of normalizing steps and picks a starting step. Each of up to four
 * attempts then snaps the automatic bounds to step multiples, counts the ticks, builds them and
 * measures their labels against the axis area, coarsening the step when they do not fit. All
 * methods share the mutable fields min, max, step, dataMin, dataMax, tolerance and the two fixed
 * flags, so most helpers are only meaningful in the order initialize and layoutPoints call them.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.Ids;
import app.core.MathUtil;
import app.core.StringBuilders;
import app.core.Units;

/** 轴刻度计算的核心算法，根据数据范围和显示选项计算最优的刻度间隔和标签位置 */
final class AxisScaleCalculator extends AxisScale {
    /**
     * Comparison tolerance. initialize never resets it, so a value lowered by updateTolerance
     * carries over into later calls of layoutPoints on the same instance.
     */
    private double tolerance = 1.0E-10;
    /**
     * Current tick interval, set by computeStep, rebuilt by computeTickCount when it changes the
     * count, and coarsened by niceStep between attempts.
     */
    private double step;
    /**
     * Working lower bound; it starts at the requested or data value and is moved by the
     * normalizing and snapping steps.
     */
    private double min;
    private double max;
    /**
     * Lower value as read in initialize (the fixed option value when one is set), kept unchanged
     * afterwards so that snapped bounds can be compared against it.
     */
    private double dataMin;
    private double dataMax;
    /**
     * True when a bound must not be snapped; normalizing steps also set it, which stops
     * fixEndpoints from moving that bound.
     */
    private boolean minFixed;
    private boolean maxFixed;
    /**
     * Holds the negation of options.isInverted2(); when true, the step comes from getAutoScale and
     * isDone accepts the first tick set built.
     */
    private boolean noDataRange;

    /**
     * When a bound is automatic, values must be non-empty, and its first and last entries are
     * taken as the lower and upper data values.
     */
    private void initialize(final NumericValue2[] values) {
        this.minFixed = !this.options.getDirection().getMin().isAuto();
        this.maxFixed = !this.options.getDirection().getMax().isAuto();
        this.noDataRange = !this.options.isInverted2();
        this.min = this.minFixed ? this.options.getDirection().getMin().getValue() : values[0].asDouble();
        final double upper = this.maxFixed ? this.options.getDirection().getMax().getValue() : values[values.length - 1].asDouble();
        // The data bounds are recorded before any adjustment, so later steps still see the values
        // that were originally requested or measured.
        this.dataMin = this.min;
        this.dataMax = upper;
        this.max = upper;
        // The order matters because each step reads the fixed flags and bounds left by the one
        // before it; for example ensureNonZeroRange only catches the 0..0 case that
        // collapseEqualBounds leaves when both bounds were zero.
        this.applyDomainLimits();
        this.clampToZero();
        this.swapIfInverted();
        this.collapseEqualBounds();
        this.ensureNonZeroRange();
        // A lower bound strictly between 0 and 1 is rounded to two decimals and fixed, so 0.4567
        // becomes 0.46 and is no longer snapped.
        if (this.options.isMarked() && this.min < 1.0 && this.min > 0.0) {
            this.min = roundTo2Digits(this.min);
            this.minFixed = true;
        }
        // The step is chosen only after the bounds are settled, because computeNiceStep measures
        // max - min; adjustToNiceBounds then needs that step.
        this.computeStep();
        this.adjustToNiceBounds();
    }

    @Override
    protected final double getDefaultValue() {
        // When either bound sits at zero within tolerance, that bound itself is returned, so the
        // result matches the bound exactly; otherwise the result is exactly 0.
        if (MathUtil.isClose(this.getMax(), 0.0, this.tolerance)) {
            return this.getMax();
        }
        if (MathUtil.isZeroWithin(this.getMin(), this.tolerance)) {
            return this.getMin();
        }
        return 0.0;
    }

    /** Tries up to four step sizes and returns the first tick set whose labels fit. */
    @Override
    protected final NumericValue2[] layoutPoints(final NumericValue2[] values) {
        // initialize rebuilds every field except tolerance, so each call starts over from the
        // options and the input values.
        this.initialize(values);
        NumericValue2[] ticks = null;
        // The last tick set built is returned even if its labels did not fit; when no attempt
        // builds ticks, because every count exceeded 11 and shouldRetry was false, the result is
        // null.
        for (int attempt = 0; attempt < 4; ++attempt) {
            // Only the first attempt is strict, and only when series are not grouped; strict and
            // relaxed attempts snap the bounds differently in fixEndpoints.
            final boolean relaxed = attempt != 0 || this.options.groupSeries();
            this.fixEndpoints(relaxed);
            // For grouped series whose positive data maximum is within one step, max is set to
            // exactly one step; for example dataMax 3 with step 5 gives max 5.
            if (!this.maxFixed && this.options.groupSeries() && this.dataMax > 0.0 && MathUtil.isGreaterOrEqual(this.step, this.dataMax)) {
                this.max = this.step;
            }
            int count = this.computeTickCount();
            if (count <= 11 || this.shouldRetry()) {
                // A strict attempt that produced 11 or more ticks may widen the range by one step
                // on each loose side, and the count is then taken again.
                if (count > 10 && !relaxed) {
                    this.extendRange();
                    count = this.computeTickCount();
                }
                // Labels use the larger decimal count of step and min; for example step 0.5 with
                // min 0 gives 1 digit.
                final int digits = Math.max(this.countDecimals(this.step), this.countDecimals(this.min));
                // The last tick value is passed in so createTicks can append the fixed max when
                // the ticks stop short of it.
                ticks = this.createTicks(count, this.tickValue(count - 1, digits), digits);
                if (this.isDone(ticks, attempt)) {
                    return ticks;
                }
            }
            this.step = niceStep(this.step);
        }
        return ticks;
    }

    /**
     * Accepts the ticks without measuring them when noDataRange is set or isSelected is true;
     * otherwise the labels must fit the axis length.
     */
    private boolean isDone(final NumericValue2[] ticks, final int attempt) {
        if (this.noDataRange) {
            return true;
        }
        if (this.options.isSelected()) {
            return true;
        }
        return this.fitsBounds(ticks);
    }

    private boolean fitsBounds(final NumericValue2[] values) {
        // Horizontal axes, where isOffset is true, compare against the area width; all others
        // compare against its height.
        return (this.options.isOffset() ? this.options.getArea().getWidth() : this.options.getArea().getHeight()) >= this.requiredLength(values);
    }

    /**
     * Takes the configured max (upper) or min and moves it toward zero by whole multiples of
     * getAutoScale; for example max 7 with auto scale 5 gives ceil(1.4) = 2, so 7 - 10 = -3.
     */
    private double getPaddedBound(final boolean upper) {
        final DrawingOptions direction = this.options.getDirection();
        final double value = (upper ? direction.getMax() : direction.getMin()).getValue();
        return value + Math.abs(Math.ceil(value / this.options.getAutoScale())) * this.options.getAutoScale() * (upper ? -1.0 : 1.0);
    }

    /**
     * Steps of 1 or more leave the tolerance unchanged; smaller steps can only lower it to
     * 10^floorLog10(step), so a step of 1e-12 sets it to 1e-12, while 0.002 leaves 1e-10 in place.
     */
    private void updateTolerance(final double value) {
        final int floorLog10 = MathUtil.floorLog10(value);
        if (floorLog10 >= 0) {
            return;
        }
        this.tolerance = Math.min(this.tolerance, Math.pow(10.0, floorLog10));
    }

    /**
     * Whole numbers of 1 or more and near-zero values need 0 digits. Values below 1 count only the
     * position of their leading digit, so 0.05 gives 2. Other values are scaled by powers of ten
     * until integral, with a cap of 9; for example 2.5 becomes 25 at 1 digit.
     */
    private int countDecimals(final double value) {
        int digits = 0;
        if (value >= 1.0 && MathUtil.isNearZero(value - (int)value)) {
            return 0;
        }
        if (MathUtil.approxEquals(value, 0.0, this.tolerance)) {
            return 0;
        }
        final int floorLog10 = MathUtil.floorLog10(value);
        if (floorLog10 < 0) {
            return -floorLog10;
        }
        for (double scaled = value; !MathUtil.isEqual(scaled, DecimalMath.rint(scaled)) && digits < 9; ++digits, scaled = value * Math.pow(10.0, digits)) {}
        return digits;
    }

    private static double roundTo2Digits(final double value) {
        final double pow = Math.pow(10.0, 2.0);
        return DecimalMath.rint(value * pow) / pow;
    }

    /**
     * Padding fraction grows linearly with the interval count; 10 intervals give 10 * 0.0475 +
     * 0.001 = 0.476 of a step.
     */
    private static double countScale(final int count) {
        return count * 0.0475 + 0.001;
    }

    /**
     * Maps the threshold index found in computeNiceStepLinear to the number of steps placed below
     * the data: 3 for index 0, 2 for indexes 1 to 3, and 1 for the rest.
     */
    private static double getCountFactor(final int index) {
        if (index == 0) {
            return 3.0;
        }
        return (index > 0 && index <= 3) ? 2.0 : 1.0;
    }

    /**
     * Positive exponents give 0. Otherwise the result is how far dataMin lies above the step
     * multiple below it, divided by 10^(exponent + 1); for example exponent 0, step 2 and dataMin
     * 5 give (5 - 4) / 10 = 0.1.
     */
    private double computeRemainder(final double exponent) {
        if (exponent > 0.0) {
            return 0.0;
        }
        final double pow = Math.pow(10.0, exponent);
        double factor = 1.0;
        if (exponent < 0.0) {
            factor = Math.pow(10.0, -exponent + 1.0);
        }
        return (this.dataMin - Math.floor(this.dataMin * factor / (this.step * factor)) * this.step) / (pow * 10.0);
    }

    /**
     * Each automatic bound is snapped through computeTickPosition. When a nice-scale axis has data
     * at or below zero, the extend flag is reversed: strict attempts extend and relaxed attempts
     * restart from the data bound. Elsewhere, extend simply follows relaxed.
     */
    private void fixEndpoints(final boolean relaxed) {
        if (!this.maxFixed) {
            final boolean negativeMax = this.isNiceScaleCandidate() && MathUtil.isLessOrEqual(this.dataMax, 0.0);
            boolean extend = negativeMax && !relaxed;
            if (!negativeMax) {
                extend = relaxed;
            }
            // A relaxed attempt on negative data restarts from dataMax rather than from the max
            // already snapped by an earlier attempt.
            this.max = this.computeTickPosition(true, negativeMax && relaxed ? this.dataMax : this.max, extend);
        }
        if (!this.minFixed) {
            final boolean negativeData = this.isNiceScaleCandidate() && this.dataMax < 0.0;
            boolean extend = negativeData && !relaxed;
            if (!negativeData) {
                extend = relaxed;
            }
            this.min = this.computeTickPosition(false, negativeData && relaxed ? this.dataMin : this.min, extend);
        }
    }

    /**
     * With a positive max, the bounds are anchored at dataMin: max becomes dataMin + offset and
     * min becomes dataMin - factor * step. Otherwise they are anchored at dataMax: max becomes
     * dataMax + factor * step and min becomes dataMax - offset. For example dataMin 10, step 2,
     * factor 3 and offset 0 give min 4.
     */
    private void adjustLowerBound(double offset, final double factor) {
        double anchor;
        if (this.max > 0.0) {
            anchor = this.dataMin;
            this.max = offset + anchor;
            offset = factor * this.step;
        }
        else {
            anchor = this.dataMax;
            this.max = factor * this.step + anchor;
        }
        this.min = anchor - offset;
    }

    /**
     * Gives the position the snapped bound must pass. A zero opposite bound with extend on, and
     * series not grouped, uses 5% beyond the data, so dataMax 40 gives 42; otherwise the limit is
     * start plus padding outward, with no padding when extending or on a log-scale horizontal
     * axis.
     */
    private double computeLimit(final double bound, final boolean extend, final double dataBound, final double direction, final double start) {
        double limit;
        if (MathUtil.isNearZero(bound) && extend && !this.options.groupSeries()) {
            limit = dataBound * 1.05;
        }
        else {
            final boolean logScale = this.options.isOffset() && this.options.getModel().isLogScale();
            limit = start + direction * ((extend || logScale) ? 0.0 : this.computePadding(this.step));
        }
        return limit;
    }

    /**
     * The opposite bound serves as the origin when it is fixed, so ticks stay aligned with it.
     * Position starts at the origin plus the whole steps that fit before start, then moves outward
     * until it passes the limit, and keeps going while it still coincides with the data bound. For
     * example, with origin 0, step 10 and a limit of 37, the position moves from 30 to 40.
     */
    private double computeTickPosition(final boolean upper, final double value, final boolean extend) {
        final double bound = upper ? this.min : this.max;
        final boolean fixed = upper ? this.minFixed : this.maxFixed;
        final double dataBound = upper ? this.dataMax : this.dataMin;
        double start;
        if (fixed && !MathUtil.isNearZero(bound)) {
            start = dataBound;
        }
        else {
            start = value;
        }
        // A start at zero returns exactly 0, so an axis that touches zero ends there without
        // stepping outward.
        if (MathUtil.isNearZero(start)) {
            return 0.0;
        }
        final double origin = fixed ? bound : 0.0;
        final double direction = upper ? 1.0 : -1.0;
        double position = origin + this.step * (int)((start - origin) / this.step);
        for (double limit = this.computeLimit(bound, extend, dataBound, direction, start); direction * position < direction * limit || (MathUtil.isClose(direction * position, direction * dataBound, this.tolerance) && !this.options.groupSeries()); position += this.step * direction) {}
        return position;
    }

    /**
     * Returns a power of ten one below the value's magnitude; for example 250 gives 10^(2-1) = 10.
     * With special set, values just under the next decade are bumped: 95 gives tenth 9.5, which
     * lies between 9.09 and 10, so the result rises from 1 to 10.
     */
    private static double roundDownPow10(final double value, final boolean special) {
        final int exponent = (int)Math.log10(value);
        final double pow = Math.pow(10.0, exponent);
        final double tenth = value / 10.0;
        int result = (value * pow < 1.0) ? (exponent - 1) : exponent;
        if (special && tenth > 0.9090909090909091 * pow && tenth < pow) {
            ++result;
        }
        return Math.pow(10.0, result - 1);
    }

    private boolean isNiceScaleCandidate() {
        return this.hasValidRange() && this.options.isOffset() && !this.isSpecialType() && !this.noDataRange;
    }

    private boolean isSpecialType() {
        // A null model never counts; only model type codes 6 and 15 do.
        return this.options.getModel() != null && (this.options.getModel().getType() == 6 || this.options.getModel().getType() == 15);
    }

    private static long maxBits(final long first, final long second) {
        // Takes the larger low float and the larger high float independently, so the result can
        // combine the widths and heights of different labels.
        return FloatPacker.pack(Math.max(Float.intBitsToFloat((int)first), Float.intBitsToFloat((int)second)), Math.max(FloatPacker.highFloat(first), FloatPacker.highFloat(second)));
    }

    private static String formatPattern(final NumericValue2[] values) {
        // The sample label grows with the magnitude of the larger end value: each decade above
        // 10^5 prepends a zero, so 12,345,678 gives two zeros.
        final double maxValue = Math.max(Math.abs(values[0].asDouble()), Math.abs(values[values.length - 1].asDouble()));
        int zeros;
        if (MathUtil.isNearZero(maxValue)) {
            zeros = 0;
        }
        else {
            zeros = (int)Math.log10(maxValue) - 5;
        }
        String s;
        if (zeros > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < zeros; ++i) {
                StringBuilders.appendIfNotNull(sb, "0");
            }
            s = sb.toString() + "123456/7";
        }
        else {
            s = "123456.7";
        }
        return s;
    }

    /** Returns the largest label extent, packed as low float and high float. */
    private long measureLabels(final NumericValue2[] values) {
        // Layout spacing serves as the minimum extent in both directions. When sample text
        // applies, one sample label is measured; otherwise each selectable label is measured, and
        // the low component is rounded at the end.
        final float spacing = this.options.getChartArea().getLayout().spacing;
        long pack = FloatPacker.pack(spacing, spacing);
        if (this.useSampleText()) {
            pack = maxBits(this.measureText(formatPattern(values)), pack);
        }
        else {
            for (final NumericValue2 numericValue : values) {
                if (numericValue.isSelectable()) {
                    pack = maxBits(this.measureText(numericValue.toText()), pack);
                }
            }
        }
        return FloatPacker.pack((float)Formats.roundMagnitude(Float.intBitsToFloat((int)pack)), FloatPacker.highFloat(pack));
    }

    /**
     * Only selectable labels are counted, matching the labels that measureLabels included.
     */
    private double requiredLength(final NumericValue2[] values) {
        final long extent = this.measureLabels(values);
        final float high = FloatPacker.highFloat(extent);
        final float low = Float.intBitsToFloat((int)extent);
        int count = 0;
        for (final NumericValue2 numericValue : values) {
            if (numericValue.isSelectable()) {
                ++count;
            }
        }
        return this.computeRequiredSize(high, count, low);
    }

    /**
     * Horizontal axes stack label heights in points, one per label plus one more unless ticks are
     * outside or the range spans zero, and add 152400 units of padding unless ticks are outside.
     * Other axes sum label lengths across count - 1 gaps and shrink the total by the cosine of the
     * rotation; for example 5 labels of length 100 at 60 degrees need 400 * 0.5 = 200.
     */
    private double computeRequiredSize(final float labelSize, final int labelCount, final float labelLength) {
        double size;
        if (this.options.isOffset()) {
            final boolean spansZero = !MathUtil.isZero(labelCount) && !this.options.groupSeries() && this.max > 0.0 && this.min < 0.0;
            final boolean outside = this.options.groupSeries() && this.options.getTickOptions().isOutside();
            final float padding = !outside ? 152400.0F : 0.0F;
            size = Units.fromPoints(labelSize * (labelCount + (outside || spansZero ? 0 : 1))) + padding;
        }
        else {
            size = labelLength * (labelCount - 1) + (this.options.groupSeries() ? this.extraSpacing() : 0.0F);
            final ClockTime rotation = (ClockTime)this.options.getDataSource().getActive().getRawProperty(8);
            if (rotation != null && !MathUtil.isNearZero(rotation.getRadians())) {
                size *= Math.cos(rotation.getRadians());
            }
        }
        return size;
    }

    private float extraSpacing() {
        // Uses 31 points when the area height exceeds 3.7E6 units and 18 points otherwise.
        return Units.fromPoints(this.options.getArea().getHeight() > 3.7E6F ? 31.0F : 18.0F);
    }

    private boolean useSampleText() {
        return this.options.getIndex() == 2 && !this.options.isOffset() && !this.options.isHighlighted();
    }

    /**
     * Lays the text out with the document style, primary metrics, data label style and area
     * height, and returns the packed size of the resulting bounds.
     */
    private long measureText(final String s) {
        final StyleProperties scaleA = this.options.getChartArea().getLayout().getDocumentStyles().getDocStyle();
        final PropertyContainer properties = this.options.getChartArea().getLayout().getDocumentStyles().getPrimaryMetrics();
        final float height = this.options.getArea().getHeight();
        final DataLabelStyle labelStyle = this.options.getChartArea().getLayout().getDataLabelStyle();
        return BoxLayout.layoutDefault(Formats.parseContent(s), new RenderContext2(this.options.getDataSource(), this.options.getBasePlot(), scaleA, properties, labelStyle, height), this.options.getChartArea(), true).getBounds().getSize();
    }

    private double tickValue(final int index, final int digits) {
        // Rounding removes floating-point drift; for example min 0.1 and step 0.1 give
        // 0.30000000000000004 at index 2, which becomes 0.3 at 1 digit. Digit counts of 16 or more
        // are left unrounded.
        final double value = this.min + this.step * index;
        if (digits < 16) {
            return DecimalMath.roundToDigits(value, digits);
        }
        return value;
    }

    private int computeTickCount() {
        // With automatic overlap the setting passed on is 1; otherwise the overlap option is used.
        final int tickSetting = this.options.isAutoOverlap() ? 1 : this.options.getOverlap();
        final int count = (int)DecimalMath.roundWithMode(Math.abs(this.max - this.min) / this.step, 0, Ids.first) + 1;
        final int adjusted = this.computeTickCount(count, tickSetting);
        // When computeTickCount changes the count, the step is rebuilt as span/adjusted. For
        // example, span 10 and step 1 first give 11 ticks.
        this.step = adjusted != count ? (this.max - this.min) / adjusted : this.step;
        return adjusted;
    }

    /**
     * Moves the step to the next nice value: a leading digit of 1 gives 2 times the power of ten,
     * 2 gives 5 times, and any other digit gives the next power; for example 30 becomes 100.
     */
    private static double niceStep(final double value) {
        final double pow = Math.pow(10.0, (int)Math.floor(Math.log10(value)));
        double factor;
        switch ((int)(value / pow)) {
            case 1: {
                factor = 2.0;
                break;
            }
            case 2: {
                factor = 5.0;
                break;
            }
            default: {
                return pow * 10.0;
            }
        }
        return pow * factor;
    }

    /**
     * Fixed bounds are used where set and data bounds elsewhere; for example interval 10 over 0 to
     * 100 counts 10 intervals and pads 10 * 0.476 = 4.76.
     */
    private double computePadding(final double interval) {
        final double lower = this.minFixed ? this.min : this.dataMin;
        final double upper = this.maxFixed ? this.max : this.dataMax;
        return interval * countScale(Math.abs((int)DecimalMath.rint((upper - lower) / interval)));
    }

    AxisScaleCalculator(final ChartSeries2 chartSeries2) {
        super(chartSeries2);
    }

    /**
     * This only runs when neither bound is fixed and the data lies clearly away from zero.
     * noDataRange places half the span's whole step count below the data, horizontal axes use the
     * threshold search, and other axes place two steps below unless the group size is 2.
     */
    private void adjustToNiceBounds() {
        if (this.hasValidRange() && !this.isSpecialType()) {
            if (this.noDataRange) {
                this.adjustLowerBound(0.0, (int)(this.getSpan() / (this.step * 2.0)));
                return;
            }
            if (this.options.isOffset()) {
                this.computeNiceStepLinear();
                return;
            }
            if (this.options.getGroupSeries().getSize() != 2) {
                this.adjustLowerBound(0.0, 2.0);
            }
        }
    }

    /**
     * Any fixed bound rules out a valid range unless the axis is a special type. A valid range
     * also needs a non-zero span and data kept 20% away from zero on one side; for example dataMin
     * 10 needs dataMax of at least 12.
     */
    private boolean hasValidRange() {
        if ((this.minFixed || this.maxFixed) && !this.isSpecialType()) {
            return false;
        }
        if (MathUtil.isNearZero(this.getSpan())) {
            return false;
        }
        final double n = 1.2;
        return (this.dataMin > 0.0 && MathUtil.isGreaterOrEqual(this.dataMax, this.dataMin * n)) || (this.dataMax < 0.0 && MathUtil.isLessOrEqual(this.dataMin, this.dataMax * n));
    }

    /**
     * The decade exponent is taken from the step and compared with the span over ten such decades.
     * The thresholds are scaled by the step's leading multiple, minus the remainder term, and
     * tried in order, skipping those below the last one. The first threshold tried that the ratio
     * does not match within 1e-14 sets the bounds; a match carries its offset on to the next
     * threshold.
     */
    private void computeNiceStepLinear() {
        final double log10 = Math.log10(this.step);
        final double exponent = (log10 < 0.0) ? (-Math.ceil(-log10)) : Math.floor(log10);
        final double pow = Math.pow(10.0, exponent);
        final double span = this.getSpan();
        final double decade = 10.0 * pow;
        final double ratio = span / decade;
        final double[] thresholds = { 0.6, 0.5581395348837209, 0.46511627906976744, 0.39999999999999997, 0.37209302325581395, 0.27906976744186046, 0.31746031746031744 };
        final int multiple = (int)(this.step / pow);
        final double remainder = this.computeRemainder(exponent) * 0.9302325581395349;
        final double scale = decade * 1.0001;
        // A leading multiple of 5 is treated as 4 for the final threshold.
        final double lastThreshold = ((multiple == 5) ? 4 : multiple) * thresholds[6];
        double offset = 0.0;
        for (int i = 0; i < 7; ++i) {
            double threshold = thresholds[i] * multiple - remainder;
            if (i == 0) {
                threshold = Math.min(threshold, 3.1746031746031744);
            }
            // Index 6 always uses lastThreshold, so the loop ends with a call to adjustLowerBound
            // unless the ratio matches there too.
            if (i == 6 || !(threshold < lastThreshold)) {
                if (i == 6) {
                    threshold = lastThreshold;
                }
                if (!MathUtil.isClose(ratio, threshold, 1.0E-14)) {
                    this.adjustLowerBound(offset, getCountFactor(i));
                    return;
                }
                offset = threshold * scale;
            }
        }
    }

    /**
     * Tries the powers from one decade above the span's rounded exponent down to one below,
     * starting each try with a step of power/10. The first power with a ratio of at least 1
     * multiplies the step by 5, 2 or 1 when the ratio exceeds 4, 2 or 1. For example span 50 fails
     * at 1000 (ratio 0.157), then at 100 the ratio 1.575 keeps step 10.
     */
    private void computeStepFromRange() {
        final int exponent = (int)DecimalMath.rint(Math.log10(this.getSpan()));
        for (int power = exponent + 1; power >= exponent - 1; --power) {
            final double pow = Math.pow(10.0, power);
            this.step = pow / 10.0;
            final double ratio = this.getSpan() / (0.31746031746031744 * pow);
            if (!(ratio < 1.0)) {
                final int[] multipliers = { 4, 2, 1 };
                for (int i = 0; i < 3; ++i) {
                    final int multiplier = multipliers[i];
                    if (ratio > multiplier) {
                        this.step *= (double)((multiplier == 4) ? 5 : multiplier);
                        return;
                    }
                }
            }
        }
    }

    private double getSpan() {
        return Math.abs(this.dataMax - this.dataMin);
    }

    private void extendRange() {
        // An automatic bound gains one step when its snapped gap to the data is at least about 0.4
        // of a step; for example step 10, max 50 and dataMax 45 give a gap of 0.5, so max becomes
        // 60.
        final double upperGap = Math.abs(this.max - this.dataMax);
        final double lowerGap = Math.abs(this.min - this.dataMin);
        boolean upperWide;
        if (!MathUtil.isNearZero(upperGap)) {
            upperWide = MathUtil.isGreaterOrEqual(upperGap / this.step, 0.4000000059604645);
        }
        else {
            upperWide = false;
        }
        final boolean extendMax = upperWide && !this.maxFixed;
        boolean lowerWide;
        if (!MathUtil.isNearZero(lowerGap)) {
            lowerWide = MathUtil.isGreaterOrEqual(lowerGap / this.step, 0.4000000059604645);
        }
        else {
            lowerWide = false;
        }
        final boolean extendMin = lowerWide && !this.minFixed;
        this.max += (extendMax ? this.step : 0.0);
        this.min -= (extendMin ? this.step : 0.0);
    }

    private void clampToZero() {
        // Without a valid range, a positive automatic min drops to 0 and a negative automatic max
        // rises to 0. When isInverted2 is false and the opposite bound is fixed, getPaddedBound
        // supplies the value instead of 0. Either way the bound then becomes fixed.
        if (!this.hasValidRange()) {
            if (!this.minFixed && this.min > 0.0) {
                this.min = (this.options.isInverted2() || this.options.getDirection().getMax().isAuto()) ? 0.0 : this.getPaddedBound(true);
                this.minFixed = true;
            }
            if (!this.maxFixed && this.max < 0.0) {
                this.max = (this.options.isInverted2() || this.options.getDirection().getMin().isAuto()) ? 0.0 : this.getPaddedBound(false);
                this.maxFixed = true;
            }
        }
    }

    private void applyDomainLimits() {
        // On percent axes, a max at 1 or a min at -1 is fixed so snapping cannot carry it past
        // that value.
        if (!this.options.isPercent()) {
            return;
        }
        if (MathUtil.approxEquals(this.max, 1.0, this.tolerance)) {
            this.maxFixed = true;
        }
        if (MathUtil.approxEquals(this.min, -1.0, this.tolerance)) {
            this.minFixed = true;
        }
    }

    private void collapseEqualBounds() {
        // Equal bounds at zero fix min at 0; any other equal pair sets max to 0 and fixes it, so
        // 5..5 becomes min 5 and max 0.
        if (MathUtil.approxEquals(this.min, this.max, this.tolerance)) {
            if (MathUtil.isZeroWithin(this.min, this.tolerance)) {
                this.min = 0.0;
                this.minFixed = true;
                return;
            }
            this.max = 0.0;
            this.maxFixed = true;
        }
    }

    private void ensureNonZeroRange() {
        // A 0..0 range becomes 0..1 with both bounds fixed, which keeps the step computation away
        // from a zero span.
        if (MathUtil.isNearZero(this.max) && MathUtil.isNearZero(this.min)) {
            this.max = 1.0;
            this.maxFixed = true;
            this.minFixed = true;
        }
    }

    private boolean shouldRetry() {
        // Data spanning zero passes only when its span is below 0.909 of the next power of ten:
        // span 80 passes against 90.9, while 95 does not.
        if (this.dataMin < 0.0 && this.dataMax > 0.0) {
            final double span = this.dataMax - this.dataMin;
            return span < Math.pow(10.0, (int)Math.log10(span) + 1) * 0.9090909090909091;
        }
        if (this.hasValidRange()) {
            return true;
        }
        // When no valid range exists, this is false only when isInverted2 is true and both bounds
        // are automatic.
        return !this.options.isInverted2() || !this.options.getDirection().getMax().isAuto() || !this.options.getDirection().getMin().isAuto();
    }

    private void swapIfInverted() {
        // Applies only when min exceeds max, noDataRange is set and exactly one bound is fixed.
        // The automatic bound is rebuilt one auto-scale step from the fixed one, so fixed min 10
        // with auto scale 5 gives max 15, and both bounds are then fixed.
        if (this.min > this.max && this.noDataRange && this.minFixed != this.maxFixed) {
            if (!this.maxFixed) {
                this.max = this.min + this.options.getAutoScale();
            }
            this.min = (this.minFixed ? this.min : (this.max - this.options.getAutoScale()));
            this.maxFixed = true;
            this.minFixed = true;
        }
    }

    private void computeStep() {
        if (this.noDataRange) {
            this.step = this.options.getAutoScale();
        }
        else if (this.isNiceScaleCandidate()) {
            this.computeStepFromRange();
        }
        else {
            this.step = this.computeNiceStep();
        }
        // The tolerance is updated after every step choice, so later comparisons work at the
        // step's scale.
        this.updateTolerance(this.step);
    }

    /**
     * The base power comes from roundDownPow10, and the ratio of the range to ten times that base
     * falls into bands bounded by lowLimit, midLimit, highLimit and 10. These bands pick 2 or 5
     * times the base or a whole decade; anything outside them gives range/10. The limits are
     * tighter for special types and for ranges that cross zero.
     */
    private double computeNiceStep() {
        final double abs = Math.abs(this.max - this.min);
        final boolean special = this.isSpecialType() && this.min != 0.0 && this.max != 0.0;
        final double roundDownPow10 = roundDownPow10(abs, special);
        final double decade = roundDownPow10 * 10.0;
        final double ratio = abs / decade;
        final double lowLimit = (!special && !(this.max > 0.0 && this.min < 0.0)) ? 0.9523809523809523 : 0.9090909090909091;
        final double midLimit = lowLimit * 2.0;
        final double highLimit = lowLimit * 5.0;
        // With a fixed max, or grouped series without selection, a range of exactly 1, 2 or 5
        // decades skips the bands and is split into ten equal steps.
        final boolean exact = (this.maxFixed || (this.options.groupSeries() && !this.options.isSelected()))
                && roundDownPow10 > 0.001
                && (MathUtil.isEqual(ratio, 1.0) || MathUtil.isEqual(ratio, 2.0) || MathUtil.isEqual(ratio, 5.0));
        if (!exact) {
            if (MathUtil.isLessOrEqual(ratio, lowLimit) && ratio < midLimit) {
                return roundDownPow10 * 2.0;
            }
            if (MathUtil.isLessOrEqual(ratio, midLimit) && ratio < highLimit) {
                return roundDownPow10 * 5.0;
            }
            if (MathUtil.isLessOrEqual(ratio, highLimit) && ratio < 10.0) {
                return decade;
            }
        }
        return abs / 10.0;
    }

    private NumericValue2[] createTicks(final int count, final double lastValue, final int digits) {
        NumericValue2[] ticks;
        // When ticks stop short of a fixed max, one extra tick holding max exactly is appended
        // after the computed ones.
        if (this.maxFixed && lastValue < this.max) {
            ticks = new NumericValue2[count + 1];
            ticks[count] = new NumericValue(count, this.max, false);
        }
        else {
            ticks = new NumericValue2[count];
        }
        if (this.options.getDirection().getMin().isAuto() && !this.options.getDirection().getMax().isAuto()) {
            // With only max fixed, min is lowered so that count - 1 steps reach max. This happens
            // after the caller computed lastValue from the earlier min.
            this.min = Math.min(this.max - (count - 1) * this.step, this.min);
        }
        for (int i = 0; i < count; ++i) {
            final boolean unitScale = !this.options.isOffset() && this.options.getMarkerStyle().isDefined() && MathUtil.isNearZero(this.options.getTimeOffset());
            final double value = this.tickValue(i, digits);
            // Ticks that overshoot a fixed max are clamped to max as plain values; the others
            // become cells with the axis label and marker scale, or scale 1.0 in the unit-scale
            // case.
            if (this.maxFixed && value > this.max) {
                ticks[i] = new NumericValue(i, this.max, false);
            }
            else {
                ticks[i] = new NumericCell(i, value, this.options.getLabel(), unitScale ? 1.0 : this.options.getMarkerStyle().getScale());
            }
        }
        return ticks;
    }
}
