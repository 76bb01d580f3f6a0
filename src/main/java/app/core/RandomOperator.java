package app.core;

/**
 * random: pushes a pseudo-random number greater than 0 and at most 1.
 */
final class RandomOperator extends OperatorFactory {
    public static RandomOperator INSTANCE = new RandomOperator();

    private final java.util.Random random = new java.util.Random();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        interpreter.pushOperand(FixedPoint.fromDouble(1.0 - this.random.nextDouble()));
    }
}
