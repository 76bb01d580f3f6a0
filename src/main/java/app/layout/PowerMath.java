package app.layout;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Powers, logarithms and rounding. Rounding goes to the nearest value and takes halves to the
 * even neighbour: round(2.5) gives 2 and round(0.125, 2) gives 0.12.
 */
public final class PowerMath {

    private PowerMath() {
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    /**
     * The logarithm of value to the given base.
     */
    public static double logBase(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    /**
     * A value on a logarithmic axis of the given base (the axis "zoom", 10 by default): its
     * logarithm to that base, so that powers of the base are evenly spaced. value must be positive.
     */
    public static double applyZoom(double value, double base) {
        return logBase(value, base);
    }

    /**
     * The value held to the colour channel range 0 to 255.
     */
    public static double clamp(double value) {
        return Math.max(0.0, Math.min(255.0, value));
    }

    public static double round(double value) {
        return Math.rint(value);
    }

    /**
     * Rounds to the given number of decimals, working on the decimal form of value.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_EVEN).doubleValue();
    }
}
