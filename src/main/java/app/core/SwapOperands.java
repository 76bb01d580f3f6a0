/*
 * Operator that exchanges the top two operands on the interpreter's stack, shared through one
 * instance.
 */
package app.core;

final class SwapOperands extends OperatorFactory {
    
    @Override
    public final void apply (CharStringInterpreter stack) {
        final FixedPoint first = stack.popOperand();
        final FixedPoint second = stack.popOperand();
        // With b on top of a, b is popped first and pushed first, leaving a on top.
        stack.pushOperand (first);
        stack.pushOperand (second);
    }
    
    public static SwapOperands INSTANCE;
    
    static {
        SwapOperands.INSTANCE = new SwapOperands();
    }
}
