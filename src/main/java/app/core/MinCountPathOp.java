/*
 * Base for charstring operators that take every operand at once. apply stops the interpreter when
 * fewer than minimumSize operands are present and otherwise passes them to process.
 */
package app.core;

class MinCountPathOp extends OperatorFactory {

    @Override
    public void apply(CharStringInterpreter stack) {
        java.util.ArrayList<FixedPoint> arguments = stack.popAllOperands();

        if (arguments.size() < minimumSize()) {
            stack.terminate();
            return;
        }
        process(stack, arguments);
    }

    protected int minimumSize() {
        return 0;
    }

    public void process(CharStringInterpreter stack,
        java.util.ArrayList<FixedPoint> arguments) {
    }
}
