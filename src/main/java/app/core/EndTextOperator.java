/*
 * Charstring operator that stops the interpreter by calling its terminate method.
 */
package app.core;

final class EndTextOperator extends OperatorFactory {
    @Override
    public final void apply(CharStringInterpreter stack) {
        stack.terminate();
    }
}
