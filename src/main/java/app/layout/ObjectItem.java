package app.layout;

/**
 * A value object (cfvo) of a conditional-format rule: one point of a colour scale, data bar or
 * icon set. Its type says how the point is found (a number, the lowest or highest value of the
 * ranges, a percent, a percentile or a formula), value holds the number and formula the stored
 * formula bytes; greaterOrEqual says whether a value equal to the point counts as reaching it
 * (icon sets).
 */
class ObjectItem {

    /** The rule the point belongs to. */
    final ParentEntry rule;

    private int type;

    private double value;

    private boolean greaterOrEqual = true;

    private byte[] formula;

    ObjectItem(ParentEntry rule) {
        this.rule = rule;
    }

    void setType(int type) {
        this.type = type;
    }

    void setValue(double value) {
        this.value = value;
    }

    boolean isGreaterOrEqual() {
        return this.greaterOrEqual;
    }

    void setGreaterOrEqual(boolean greaterOrEqual) {
        this.greaterOrEqual = greaterOrEqual;
    }

    /** The point's formula as stored formula bytes; null when the point has none. */
    void setFormula(byte[] formula) {
        this.formula = formula;
    }
}
