/*
 * Pops the two top operands, multiplies them as doubles, and pushes the product back as a
 * fixed-point value.
 */
package app.core;

final class ElementCountSizer extends OperatorFactory {
    /**
     * Holds no state, so one shared instance serves every use.
     */
    public static ElementCountSizer INSTANCE = new ElementCountSizer();

    @Override // app.core.OperatorFactory
    public final void apply(CharStringInterpreter operandStack) {
        FixedPoint top = operandStack.popOperand();
        // Example: with 3 and then 4 pushed, 4 is popped first and 3 second, and 12 is pushed in
        // their place.
        operandStack.pushOperand(FixedPoint.fromDouble(operandStack.popOperand().toDouble() * top.toDouble()));
    }
}
