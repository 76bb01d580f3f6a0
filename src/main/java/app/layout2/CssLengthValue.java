package app.layout2;

import java.math.BigDecimal;

/**
 * A plain CSS number without a unit, such as a line-height factor or a z-index (kind 3).
 */
final class CssLengthValue extends CssValue {
    private double number;

    CssLengthValue(double number) {
        super(3, number);
        this.number = number;
    }

    final double getNumber() {
        return this.number;
    }

    @Override
    final double getMinValue() {
        return this.number;
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        builder.append(formatNumber(this.number));
    }

    /**
     * The shortest plain form: 1.0 gives "1", 0.25 gives "0.25".
     */
    static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }

        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
