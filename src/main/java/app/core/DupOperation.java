/*
 * Duplicates the interpreter's top operand by popping it once and pushing the same object twice.
 */
package app.core;

final class DupOperation extends OperatorFactory {
    public static DupOperation INSTANCE = new DupOperation();

    @Override
    public final void apply(CharStringInterpreter l) {
        FixedPoint d = l.popOperand();
        l.pushOperand(d);
        l.pushOperand(d);
    }
}
