package app.core;

final class ElementCountSizer extends OperatorFactory {
    public static ElementCountSizer INSTANCE = new ElementCountSizer();

    @Override // app.core.OperatorFactory
    public final void execute(OperandStack operandStack) {
        NumberObject top = operandStack.popOperand();
        operandStack.pushOperand(NumberObject.fromDouble(operandStack.popOperand().toDouble() * top.toDouble()));
    }
}
