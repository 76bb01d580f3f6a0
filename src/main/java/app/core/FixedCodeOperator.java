/*
 * Operator that, when applied, pops four operands and does nothing else.
 */
package app.core;

final class FixedCodeOperator extends OperatorFactory {
    public static FixedCodeOperator INSTANCE = new FixedCodeOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.popOperands(4);
    }
}
