package app.core;

final class ClosePathOp extends Instruction
{
    public static ClosePathOp instance = new ClosePathOp();

    @Override
    public final void apply(OperandStack operands)
    {
        // Drops one operand; no path state changes here.
        operands.popOperand();
    }
}
