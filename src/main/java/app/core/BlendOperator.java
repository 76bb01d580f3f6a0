package app.core;

/**
 * blend: the top operand is the count n of blended values. With a single master (no deltas) the n
 * default values below it are the results, so only the count is removed.
 */
final class BlendOperator extends OperatorFactory {
    public static BlendOperator INSTANCE = new BlendOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.popOperand();
    }
}
