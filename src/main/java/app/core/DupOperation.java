package app.core;

final class DupOperation extends Instruction {
    public static DupOperation INSTANCE = new DupOperation();

    @Override
    public final void apply(OperandStack l) {
        NumberObject d = l.popOperand();
        l.pushOperand(d);
        l.pushOperand(d);
    }
}
