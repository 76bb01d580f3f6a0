package app.core;

/**
 * eq: pushes 1 when the two top operands are equal, otherwise 0.
 */
final class EqualsOperator extends OperatorFactory {
    public static EqualsOperator INSTANCE = new EqualsOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        FixedPoint a = interpreter.popOperand();
        FixedPoint b = interpreter.popOperand();
        interpreter.pushOperand(a.getRaw() == b.getRaw() ? FixedPoint.ONE : FixedPoint.ZERO);
    }
}
