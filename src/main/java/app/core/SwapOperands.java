package app.core;

final class SwapOperands extends Instruction {
    
    /**
     * Exchanges the top two operands: the former top ends up second.
     */
    @Override
    public final void swap (OperandStack stack) {
        final NumberObject first = stack.popOperand();
        final NumberObject second = stack.popOperand();
        stack.pushOperand (first);
        stack.pushOperand (second);
    }
    
    /**
     * Shared instance; the class holds no per-use state.
     */
    public static SwapOperands INSTANCE;
    
    static {
        SwapOperands.INSTANCE = new SwapOperands();
    }
}
