package app.layout2;

/**
 * A CSS percentage such as 50% (kind 5). The number is kept as written, so 50% holds 50.
 */
final class CssPercentValue extends CssValue {
    private double percent;

    CssPercentValue(double percent) {
        super(5, percent);
        this.percent = percent;
    }

    /** The number as written: 50 for 50%. */
    final double getNumber() {
        return this.percent;
    }

    @Override
    final double getMinValue() {
        return this.percent;
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        builder.append(CssLengthValue.formatNumber(this.percent)).append('%');
    }
}
