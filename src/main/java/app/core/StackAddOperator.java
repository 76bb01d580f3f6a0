/*
 * Pops two operands and pushes their sum back onto the interpreter's stack.
 */
package app.core;

final class StackAddOperator extends OperatorFactory {
    public static StackAddOperator INSTANCE = new StackAddOperator();

    @Override
    public final void apply(final CharStringInterpreter interpreter) {
        final FixedPoint a = interpreter.popOperand();
        // b was pushed before a, and addition ignores the order.
        final FixedPoint b = interpreter.popOperand();
        interpreter.pushOperand(FixedPoint.fromRaw(b.getRaw() + a.getRaw()));
    }

}
