/*
 * Converts between strings and fractions in two notations: a percent string such as "-12.5%" and a
 * plain number scaled by 100000. Parsing yields the fraction, so "50%" and "50000" both give 0.5.
 * formatValue writes a fraction back in either form, and the static helpers scale by 100 or
 * 100000.
 */
package app.layout2;

import app.core.DecimalMath;
import app.core.Ids;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.StringUtils3;

final class PercentUtil {

    private static Pattern2 PERCENT_PATTERN = new Pattern2("-?[0-9]+(\\.[0-9]+)?%", 0);

    private static boolean isPercentString(String s) {
        return StringUtils3.isNotEmpty(s) && PERCENT_PATTERN.matches(s);
    }

    /**
     * Parses a plain number and divides it by 100000; returns the default value if it is not a number.
     */
    private static double parseScaled(String s, double defaultValue) {
        double result = NumberFormatHelper.parseDoubleValue(s);
        if (Double.isNaN(result)) {
            return defaultValue;
        }
        return result / 100000.0d;
    }

    private static double parsePercent(String s, double defaultValue) {
        if (!isPercentString(s)) {
            return defaultValue;
        }
        int numStart = 0;
        // Drops only the last character, the '%', so "-12.5%" parses "-12.5" and gives -0.125.
        int numEnd = (s.length() - 1) + numStart;
        return NumberFormatHelper.parseDoubleOrZero(s.substring(numStart, numEnd)) / 100.0d;
    }

    static String formatValue(double value, boolean inPercent) {
        if (inPercent) {
            return formatPercent(value);
        } else {
            // Multiplies by 100000 and asks for zero digits, the reverse of parseScaled.
            return NumberFormatHelper.formatDoubleDigits((value * 100000.0d), 0);
        }
    }

    static double round5(double value) {
        return DecimalMath.roundWithMode(value, 5, Ids.first);
    }

    static double scaleUp100(double value) {
        // Equals value times 100, so 0.25 gives 25.
        return value * 1000.0d / 10.0d;
    }

    static int toIntScaled(double value) {
        // Divides by 100 and rounds to an int, so 300 gives 3.
        return MathUtil.roundToInt(value * 10.0d / 1000.0d);
    }

    /**
     * scaleBy100000 and unscale100000 undo each other.
     */
    static double scaleBy100000(double normalizedAdjustment) {
        return normalizedAdjustment * 100000.0d;
    }

    static double unscale100000(double percentage) {
        return percentage / 100000.0d;
    }

    private static String formatPercent(double value) {
        // A fraction of 0.125 is written from 12.5, with '%' appended.
        return NumberFormatHelper.formatDoubleNine(value * 100.0d) + "%";
    }

    /**
     * Parses a percent string or a plain scaled number.
     * If the callback is non-null, markUsed() is called when the value is a percent string.
     */
    static double parseWithCallback(String s, double defaultValue, NumberingState callback) {
        // markUsed fires only for percent strings, before parsing; plain numbers never call it.
        if (isPercentString(s)) {
            if (callback != null) {
                callback.markUsed();
            }
            return parsePercent(s, defaultValue);
        }
        return parseScaled(s, defaultValue);
    }

    /** Same as {@link #parseWithCallback(String, double, NumberingState)}. */
    static double parseWithDefault(String s, double defaultValue, NumberingState callback) {
        return parseWithCallback(s, defaultValue, callback);
    }

    static double parse(String s, NumberingState callback) {
        // Uses 0.0 as the default when a plain number parses to NaN.
        return parseWithCallback(s, 0.0d, callback);
    }
}
