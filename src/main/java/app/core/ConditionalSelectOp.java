/*
 * Charstring operator that compares two operands and pushes one of two others back, chosen by that
 * comparison.
 */
package app.core;

final class ConditionalSelectOp extends OperatorFactory {
    /**
     * Shared instance, created once in the static block.
     */
    public static ConditionalSelectOp INSTANCE;

    static {
        ConditionalSelectOp.INSTANCE = new ConditionalSelectOp();
    }

    // pushes s1 when d1 <= d2, otherwise s2
    @Override
    public final void apply(CharStringInterpreter stack) {
        // Operands come off in reverse push order; comparing raw fixed-point values keeps their
        // numeric order.
        FixedPoint d2 = stack.popOperand();
        FixedPoint d1 = stack.popOperand();
        FixedPoint s2 = stack.popOperand();
        FixedPoint s1 = stack.popOperand();
        FixedPoint result = d1.getRaw() <= d2.getRaw() ? s1 : s2;
        stack.pushOperand(result);
    }
}
