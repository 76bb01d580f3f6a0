package app.layout;

import java.math.BigDecimal;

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
