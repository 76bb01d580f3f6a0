/*
 * A stack operator that works only through the interpreter's pop, push and count methods, shared
 * as one static instance.
 */
package app.core;

final class ExchOperator extends OperatorFactory {
    public static ExchOperator INSTANCE = new ExchOperator();

    // Copies the operand at the popped depth to the top of the stack.
    @Override
    public final void apply(CharStringInterpreter stack) {
        int operands_num = stack.popOperand().getInteger();
        if (operands_num < 0) {
            operands_num = 0;
        }

        // A depth at or beyond the remaining count consumes only the depth operand.
        if (operands_num >= stack.getOperandCount()) {
            return;
        }

        FixedPoint[] operands = new FixedPoint[operands_num + 1];

        for (int i = 0; i <= operands_num; ++i) {
            operands[i] = stack.popOperand();
        }

        for (int i = operands_num; i >= 0; --i) {
            stack.pushOperand(operands[i]);
        }

        // Example: with a b c and depth 1, it pops c and b, restores them, then pushes b, giving a
        // b c b.
        stack.pushOperand(operands[operands_num]);
    }
}
