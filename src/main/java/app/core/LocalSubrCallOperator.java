package app.core;

/**
 * callsubr: calls the local subroutine whose unbiased index is on top of the stack.
 */
final class LocalSubrCallOperator extends OperatorFactory {
    public static LocalSubrCallOperator INSTANCE = new LocalSubrCallOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.callLocalSubr(interpreter.popOperand().getInteger());
    }
}
