package app.layout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Numbers as plain invariant text, and hex digits.
 */
public final class NumberText {

    private NumberText() {
    }

    /**
     * The shortest plain text for the value, without exponent: 72.0 gives "72" and 0.5 gives
     * "0.5".
     */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        if (value == 0.0) {
            return "0";
        }
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * The value with at most digits significant digits, as plain text (no exponent) whose decimal
     * point is decimalSep: 0.5 with ',' gives "0,5".
     */
    public static String formatWithSeparator(double value, char decimalSep, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        if (value == 0.0) {
            return "0";
        }
        String text = new BigDecimal(Double.toString(value)).round(new MathContext(digits, RoundingMode.HALF_EVEN))
                .stripTrailingZeros().toPlainString();
        return decimalSep == '.' ? text : text.replace('.', decimalSep);
    }

    /** The value with exactly decimals digits after the point, rounded half up: 11 gives "11.00". */
    public static String formatFixed(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Whether the value is so close to zero that it counts as zero (app.core.MathUtil's test). */
    /**
     * The number written as plain invariant text ("12", "-0.5", "1E3", surrounding blanks
     * allowed); NaN for null or text that is not such a number.
     */
    public static double toDouble(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.endsWith("d") || trimmed.endsWith("D") || trimmed.endsWith("f") || trimmed.endsWith("F")) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(trimmed);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Whether the text is a number written as plain invariant text (see toDouble). */
    public static boolean isNumeric(String text) {
        return !Double.isNaN(toDouble(text));
    }

    public static boolean isNearZero(double value) {
        return app.core.MathUtil.isNearZero(value);
    }

    public static boolean isHexDigit(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * The value of a hex digit, or -1 for any other character.
     */
    public static int hexValue(char c) {
        return Character.digit(c, 16);
    }
}
