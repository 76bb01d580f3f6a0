/*
 * Parses a measurement string such as 12.5pt into a number and a unit, and converts it to points,
 * EMUs, 16.16 fixed-point values, percents or degrees. The constructor splits the text at its last
 * digit; each converter then dispatches on the unit and yields 0 for units it does not handle.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class MeasurementValue
{
    /**
     * Indexes 0 to 7 select the branches in toPoints and toDegrees; the empty string is index 0,
     * the unitless case.
     */
    private static final StringIndexMap2 unitNames = new StringIndexMap2(new String[] { "", "px", "pt", "in", "mm", "cm", "fd", "f" });
    private String unit = "";
    private String rawValue;
    private double numericValue;
    private boolean hasNumber;

    MeasurementValue(String value)
    {
        this(value, "");
    }

    MeasurementValue(String value, String defaultUnit)
    {
        rawValue = value;
        // An empty string leaves the unit "" and hasNumber false.
        if (!StringUtils2.equalsNullSafe(value, ""))
        {
            // the number ends at the last digit; the rest is the unit
            int i = value.length() - 1;
            // e.g. 12.5pt: the scan stops on 5 at index 3, so the number is 12.5 and the unit pt;
            // 1.5 in gives unit in after trimming; a string with no digit gives i = -1 and an
            // empty number text.
            while ((i >= 0) && ((value.charAt(i) < '0') || (value.charAt(i) > '9'))) {
                i--;
            }
            numericValue = NumberFormatHelper.parseDoubleValue(value.substring(0, i + 1 + 0));
            // hasNumber is false when the parser returns NaN.
            hasNumber = (!Double.isNaN(numericValue));
            unit = StringUtils2.trim(value.substring(i + 1, value.length() - i - 1 + (i + 1)));
            // A missing unit takes defaultUnit, which is "" for the one-argument constructor.
            if (!StringUtils3.isNotEmpty(unit)) {
                unit = defaultUnit;
            }
        }
    }

    private boolean isZeroUnitless()
    {
        return (numericValue == 0.0D) && (isUnitless());
    }

    private boolean isAbsoluteUnit()
    {
        return ("in".equals(unit)) || ("px".equals(unit)) || ("pt".equals(unit)) || ("mm".equals(unit)) || ("cm".equals(unit));
    }

    private boolean isNumericWithoutUnit()
    {
        return (hasNumber) && (isUnitless());
    }

    final boolean isFixed()
    {
        return (hasNumber) && (("f".equals(unit)) || (isUnitless()));
    }

    final double toPoints()
    {
        isDistance();
        StringUtils2.format("'{0}' is not a valid distance value.", rawValue);
        // A bare number is taken as points; in is times 72, and mm and cm use 72 / 25.4 and 720 /
        // 25.4, so 2in gives 144. fd, f, % and any other unit give 0.
        switch (unitNames.indexOf(unit))
        {
            case 0:
                return numericValue;
            case 1:
                return CoordinateCodec.pixelsToPoints(numericValue);
            case 2:
                return numericValue;
            case 3:
                return numericValue * 72.0D;
            case 4:
                return numericValue * 2.834645669291339D;
            case 5:
                return numericValue * 28.34645669291339D;
        }
        return 0.0D;
    }

    final int toEmu()
    {
        // 12700 EMUs per point, so 2in gives 1828800.
        return MathUtil.roundToInt(toPoints() * 12700.0D);
    }

    final boolean isUnitless()
    {
        return StringUtils2.equalsNullSafe(unit, "");
    }

    final boolean isDistance()
    {
        return (hasNumber) && ((isAbsoluteUnit()) || (isUnitless()) || (isZeroUnitless()));
    }

    final boolean isFixedNumber()
    {
        return (hasNumber) && (("fd".equals(unit)) || ("f".equals(unit)) || (isUnitless()));
    }

    final int toFixedPoint()
    {
        isFixed();
        StringUtils2.format("'{0}' is not a valid fixed value.", rawValue);
        if (isFixed()) {
            // A bare number is scaled by 65536 into 16.16 fixed point, e.g. 0.5 gives 32768; a
            // value with unit f is already fixed point and is only rounded.
            return MathUtil.roundToInt(isNumericWithoutUnit() ? numericValue * 65536.0D : numericValue);
        }
        return 0;
    }

    final int toPercent()
    {
        isPercent();
        StringUtils2.format("'{0}' is not a valid percent value.", rawValue);
        // Only % values and a bare 0 count as percents: 50% gives 50, while 10 gives 0.
        if (isPercent()) {
            return MathUtil.roundToInt(numericValue);
        }
        return 0;
    }

    final int toDegrees()
    {
        isFixedNumber();
        StringUtils2.format("'{0}' is not a valid degrees value.", rawValue);
        // A bare number is scaled by 65536, e.g. 90 gives 5898240; fd and f values are taken as
        // already scaled and only rounded.
        switch (unitNames.indexOf(unit))
        {
            case 0:
                return MathUtil.roundToInt(numericValue * 65536.0D);
            case 6:
            case 7:
                return MathUtil.roundToInt(numericValue);
        }
        return 0;
    }

    final Coordinate toLength()
    {
        return new Coordinate(CoordinateCodec.toCoordinateUnits(toPoints()), false);
    }

    final boolean isPercent()
    {
        // isZeroUnitless lets a bare 0 count as a percent.
        return (hasNumber) && (("%".equals(unit)) || (isZeroUnitless()));
    }
}
