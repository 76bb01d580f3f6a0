/*
 * Stack operator that pops two fixed-point operands and pushes the lower operand minus the top
 * operand, subtracting their raw values directly.
 */
package app.core;

final class ElapsedTimeStep extends OperatorFactory
{
    public static ElapsedTimeStep INSTANCE;

    @Override
    public final void apply(CharStringInterpreter frame) {
        FixedPoint p1 = frame.popOperand();
        FixedPoint p2 = frame.popOperand();
        frame.pushOperand(FixedPoint.fromRaw(p2.getRaw() - p1.getRaw()));
    }
    static {
        INSTANCE = new ElapsedTimeStep();
    }
}
