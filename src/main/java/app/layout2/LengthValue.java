package app.layout2;

/**
 * A CSS length: a number with a unit (kind 4). Units: 1 in, 2 cm, 3 mm, 4 pt, 5 pc, 6 px, 7 em,
 * 8 ex, 9 rem; 0 is a length without a known unit, taken as points. Units 1 to 6 convert to
 * points; em, ex and rem depend on the font size and are resolved by the caller.
 */
final class LengthValue extends CssValue {
    private static final String[] UNIT_NAMES = {"", "in", "cm", "mm", "pt", "pc", "px", "em", "ex", "rem"};

    private double number;
    private int unit;

    LengthValue(double number, int unit) {
        super(4, number);
        this.number = number;
        this.unit = unit;
    }

    final double getNumber() {
        return this.number;
    }

    final int getUnit() {
        return this.unit;
    }

    /**
     * The length in points: 1in is 72pt, 1pc 12pt and 1px 0.75pt (96 pixels an inch). Font
     * relative units give the number unchanged.
     */
    final double toPoints() {
        switch (this.unit) {
            case 1:
                return this.number * 72.0;
            case 2:
                return this.number * 72.0 / 2.54;
            case 3:
                return this.number * 72.0 / 25.4;
            case 5:
                return this.number * 12.0;
            case 6:
                return this.number * 0.75;
            default:
                return this.number;
        }
    }

    @Override
    final double getMinValue() {
        return this.toPoints();
    }

    /**
     * Equal when number and unit are equal, so 1in and 72pt differ.
     */
    @Override
    protected final boolean valueEquals(CssValue other) {
        if (!(other instanceof LengthValue)) {
            return false;
        }

        LengthValue length = (LengthValue) other;
        return this.unit == length.unit && Double.compare(this.number, length.number) == 0;
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        builder.append(CssLengthValue.formatNumber(this.number));
        if (this.unit >= 0 && this.unit < UNIT_NAMES.length) {
            builder.append(UNIT_NAMES[this.unit]);
        }
    }
}
