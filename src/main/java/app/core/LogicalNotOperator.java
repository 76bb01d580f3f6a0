package app.core;

/**
 * not: pushes 1 when the top operand is zero, otherwise 0.
 */
final class LogicalNotOperator extends OperatorFactory {
    public static LogicalNotOperator INSTANCE = new LogicalNotOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.pushOperand(interpreter.popOperand().isNonZero() ? FixedPoint.ZERO : FixedPoint.ONE);
    }
}
