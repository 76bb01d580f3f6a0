package app.core;

/**
 * A Type 1 operator (closepath, hsbw, sbw, setcurrentpoint) met in a Type 2 charstring: it has no
 * Type 2 meaning, so its operands are consumed and nothing is drawn.
 */
final class LegacyOperator extends OperatorFactory {
    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.popAllOperands();
    }
}
