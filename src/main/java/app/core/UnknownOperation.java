package app.core;

/**
 * return: leaves the current subroutine and goes on in the data that called it. The interpreter
 * also uses it when a subroutine's data runs out without a return.
 */
final class UnknownOperation extends OperatorFactory {
    public static UnknownOperation INSTANCE = new UnknownOperation();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.popData();
    }
}
