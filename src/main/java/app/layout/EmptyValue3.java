package app.layout;

/**
 * The blank value: what an empty cell, a missing array element or a skipped argument evaluates
 * to. There is one instance. As a number it is 0, as text the empty string.
 */
final class EmptyValue3 extends BaseNode2 {

    static final EmptyValue3 EMPTY = new EmptyValue3();

    /** The same blank value (the name its evaluators use). */
    static final EmptyValue3 INSTANCE = EMPTY;

    static final EmptyValue3 BLANK = EMPTY;

    private EmptyValue3() {
    }

    /**
     * The type tag of a blank value (1 number, 2 text, 3 boolean, 5 blank).
     */
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public NumberValue2 getCoefficient(EvalContext context, int mode) {
        return NumberValue2.ZERO;
    }

    @Override
    public EmptyValue getCell(EvalContext context) {
        return EmptyValue.EMPTY;
    }

    @Override
    public boolean isEqualTo(Operand other) {
        return other == this;
    }

    /**
     * Blank sorts before every other value and equals only itself.
     */
    @Override
    public int compareTo(Object other) {
        return other == this ? 0 : -1;
    }

    @Override
    public void appendTo(StringBuilder buffer, FormulaPrinter format) {
    }

    @Override
    public String toString() {
        return "";
    }
}
