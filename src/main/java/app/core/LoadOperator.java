package app.core;

/**
 * load: reg i count. Copies count values of a multiple-master registry into the transient array
 * from index i; no registry is kept here, so the slots are set to zero.
 */
final class LoadOperator extends OperatorFactory {
    public static LoadOperator INSTANCE = new LoadOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        int count = interpreter.popOperand().getInteger();
        int index = interpreter.popOperand().getInteger();
        interpreter.popOperand();
        for (int i = 0; i < count; i++) {
            interpreter.setTransientOperand(index + i, FixedPoint.ZERO);
        }
    }
}
