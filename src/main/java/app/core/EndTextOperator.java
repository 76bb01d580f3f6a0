package app.core;

final class EndTextOperator extends Instruction {
    @Override
    public final void apply(OperandStack stack) {
        stack.terminate();
    }
}
