package app.layout2;

/**
 * A numeric CSS token: a number (type 9), a percentage (type 10) or a dimension (type 11), which
 * is a number followed by a unit name such as "px" or "n".
 */
final class ConstantElement extends Mode {
    private double number;
    private boolean integer;
    private boolean signed;
    /** The unit of a dimension; empty for numbers and percentages. */
    private String unit;

    ConstantElement(int tokenType, double number, boolean integer, boolean signed) {
        this(tokenType, number, "", integer, signed);
    }

    ConstantElement(int tokenType, double number, String unit, boolean integer, boolean signed) {
        super(tokenType);
        this.number = number;
        this.unit = unit;
        this.integer = integer;
        this.signed = signed;
    }

    final double getNumber() {
        return this.number;
    }

    /** Same as {@link #getNumber()}. */
    final double getNumericValue() {
        return this.number;
    }

    /** True when the number was written without a fraction or exponent. */
    final boolean isInteger() {
        return this.integer;
    }

    /** True when the number was written with an explicit sign. */
    final boolean isSigned() {
        return this.signed;
    }

    final String getUnit() {
        return this.unit;
    }
}
