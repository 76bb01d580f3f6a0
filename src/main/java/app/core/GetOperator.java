package app.core;

/**
 * get: i. Pushes the value stored in the transient array at index i.
 */
final class GetOperator extends OperatorFactory {
    public static GetOperator INSTANCE = new GetOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.pushOperand(interpreter.getTransientOperand(interpreter.popOperand().getInteger()));
    }
}
