package app.core;

/**
 * put: val i. Stores val in the transient array at index i.
 */
final class PutOperator extends OperatorFactory {
    public static PutOperator INSTANCE = new PutOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        int index = interpreter.popOperand().getInteger();
        FixedPoint value = interpreter.popOperand();
        interpreter.setTransientOperand(index, value);
    }
}
