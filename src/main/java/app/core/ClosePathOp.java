/*
 * Operator singleton whose only effect on the interpreter is to pop one operand.
 */
package app.core;

final class ClosePathOp extends OperatorFactory
{
    public static ClosePathOp instance = new ClosePathOp();

    @Override
    public final void apply(CharStringInterpreter operands)
    {
        operands.popOperand();
    }
}
