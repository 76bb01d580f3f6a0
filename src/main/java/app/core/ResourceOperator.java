package app.core;

final class ResourceOperator extends Instruction {
    public static ResourceOperator INSTANCE = new ResourceOperator();

    @Override
    public final void apply(OperandStack stack) {
        stack.callGlobalSubr(stack.popOperand().toInt());
    }
}
