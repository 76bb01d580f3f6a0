/*
 * Lays out a logarithmic value axis. layoutPoints runs first: computeBounds takes min, max and
 * step from the axis options, or else from the first and last data values. Automatic bounds are
 * then widened to powers of the log base, and one point is produced per power of maxScale, with
 * the last point clipped to max. computeTicks reads the same shared bound fields and produces
 * minor ticks at 1 to base-1 times each power, so it relies on layoutPoints having set them.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.Lists;
import app.core.MathUtil;
import java.util.ArrayList;

final class LogAxis extends AxisScale {
    private double maxScale;
    private boolean hasFixedMin;
    private boolean hasFixedMax;
    private double minValue;
    private double maxValue;
    private boolean useFallbackMax;

    public LogAxis(ChartSeries2 options) {
        super(options);
    }

    private double getBase() {
        return this.options.getDirection().getLogBase();
    }

    private void computeBounds(NumericValue2[] values) {
        hasFixedMin = !this.options.getDirection().getMin().isAuto();
        hasFixedMax = !this.options.getDirection().getMax().isAuto();
        useFallbackMax = !this.options.isAutoMajorUnit();

        // Automatic bounds assume the values are sorted ascending; an empty array throws here.
        minValue = hasFixedMin ? this.options.getDirection().getMin().getValue() : values[0].asDouble();
        maxValue = hasFixedMax ? this.options.getDirection().getMax().getValue() : values[values.length - 1].asDouble();
        // A fixed major unit below the base is raised to the base; for example, unit 5 on base 10
        // becomes 10.
        maxScale = this.useFallbackMax ? this.options.getMajorUnit() : getBase();

        if (maxScale < getBase()) {
            maxScale = getBase();
        }
    }

    private double floorToPower(double value) {
        // Values of zero or below, and exactly 1, give 1, since their logarithm is undefined or
        // zero.
        if (MathUtil.isLessOrEqual(value, 0) || MathUtil.isEqual(value, 1)) {
            return 1;
        }

        // Starts at the rounded exponent and steps down until the power does not exceed the value:
        // for 350 on base 10, rint(2.54) is 3, 1000 is too large, so the result is 100.
        double exp = DecimalMath.rint(DecimalMath.logBase(value, getBase()));

        double curValue;
        do {
            curValue = Math.pow(getBase(), exp);
            exp--;
        } while (curValue > value);

        return curValue;
    }

    private double ceilToPower(double value) {
        // Steps up from the rounded exponent: for 350 on base 10 the exponent is 3, and since 1000
        // is not below 350 the result is 1000.
        double exp = DecimalMath.rint(DecimalMath.logBase(value, getBase()));

        double curValue;
        do {
            curValue = Math.pow(getBase(), exp);
            exp++;
        } while (curValue < value);

        return curValue;
    }

    @Override
    final double getRange() {
        // Width in powers of the base; for example, 1 to 1000 on base 10 gives 3.
        return Math.abs(DecimalMath.logBase(getMax(), getBase()) - DecimalMath.logBase(getMin(), getBase()));
    }

    @Override
    protected final double getDefaultValue() {
        // Uses 1 when it lies within the range, otherwise the bound closest to 1.
        if (getMax() < 1) {
            return getMax();
        } else if (getMin() > 1) {
            return getMin();
        }

        return 1;
    }

    @Override
    protected final NumericValue2[] computeTicks() {
        var tempValues = new ArrayList<NumericValue2>();

        double fromValue = this.options.isAutoMinorUnit() ? maxScale : this.options.getMinorUnit();
        // For fromValue 10 on base 10, the exponent truncates to 1 and correction is 10 / 10^0 =
        // 10, so ticks start at minValue and each outer pass multiplies by 10.
        double expBase = (int) DecimalMath.logBase(fromValue, getBase());
        double correction = fromValue / Math.pow(getBase(), expBase - 1);

        double curValue = (minValue / getBase()) * correction;

        int index = 0;

        // For min 1 and max 1000 on base 10, the ticks are 1 to 9, 10 to 90, 100 to 900, and then
        // 1000; 2000 overshoots and ends the scan.
        while (MathUtil.isLessOrEqual(curValue, maxValue)) {
            // j stays below the base, so base 2 gives one tick per power.
            for (int j = 1; j < getBase(); j++) {
                double tick = curValue * j;
                if (tick > maxValue) {
                    // The overshooting tick is stored in curValue so the outer loop check can end
                    // the scan after the multiply.
                    curValue = tick;
                    break;
                }

                Lists.addAndGetIndex(
                        tempValues,
                        new NumericCell(index++, tick, this.options.getFormatCode(),
                                this.options.getDisplayUnitDivisor()));
            }

            curValue *= correction;
        }

        return tempValues.toArray(new NumericValue2[0]);
    }

    @Override
    protected final NumericValue2[] layoutPoints(NumericValue2[] values) {
        computeBounds(values);

        // Automatic bounds are pushed outward to powers of the base; fixed bounds are used as
        // given.
        maxValue = !hasFixedMax ? ceilToPower(maxValue) : maxValue;
        minValue = !hasFixedMin ? floorToPower(minValue) : minValue;

        // Points start at minValue's exponent in base maxScale; for example, min 1, max 1000 and
        // maxScale 10 give 1, 10, 100 and 1000.
        double curPow = DecimalMath.logBase(minValue, maxScale);

        var tempValues = new ArrayList<NumericValue2>();

        double curValue = -Double.MAX_VALUE;
        int index = 0;

        while (curValue < maxValue) {
            curValue = Math.pow(maxScale, curPow);
            NumericValue2 tempV;

            // A power beyond max that is not nearly equal to it is replaced by a plain value at
            // max. With maxScale 100 and max 1000, the points are 1, 100, then 1000 in place of
            // 10000.
            if ((curValue > maxValue) && !MathUtil.isNearlyEqual(curValue, maxValue)) {
                tempV = new NumericValue(index, maxValue, false);
            } else {
                tempV = new NumericCell(index, curValue, this.options.getFormatCode(), this.options.getDisplayUnitDivisor());
            }

            Lists.addAndGetIndex(tempValues, tempV);

            index++;
            curPow++;
        }

        return tempValues.toArray(new NumericValue2[0]);
    }
}
