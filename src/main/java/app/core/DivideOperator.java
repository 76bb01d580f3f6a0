/*
 * Pops the divisor first because it is on top of the operand stack, then the dividend; the
 * division is done in double and converted back to fixed point.
 */
package app.core;

/**
 * div: num1 num2 -> num1 / num2. A zero divisor ends the charstring.
 */
final class DivideOperator extends OperatorFactory {
    public static DivideOperator INSTANCE = new DivideOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        FixedPoint divisor = interpreter.popOperand();
        FixedPoint dividend = interpreter.popOperand();
        if (!divisor.isNonZero()) {
            interpreter.terminate();
            return;
        }
        interpreter.pushOperand(FixedPoint.fromDouble(dividend.toDouble() / divisor.toDouble()));
    }
}
