/*
 * Turns a seven-operand charstring command into two consecutive curves on the interpreter's
 * callback state.
 */
package app.core;

import java.util.ArrayList;

final class ConcatMatrixOperator extends MinCountPathOp {

    public static ConcatMatrixOperator INSTANCE = new ConcatMatrixOperator();

    protected final int minimumSize() {
        return 7;
    }

    public final void process(CharStringInterpreter interpreter, ArrayList<FixedPoint> operands) {
        // With no callback state nothing is drawn.
        if (interpreter.getCallbackState() != null) {

            // Example: operands 10, 20, 5, 30, 40, 50, 60 give curveTo(10,0,20,5,30,0) and then
            // curveTo(40,0,50,-5,60,0). The outer y values are always 0.
            double first = (operands.get(0)).toDouble();
            double second = (operands.get(1)).toDouble();
            double third = (operands.get(2)).toDouble();
            double fourth = (operands.get(3)).toDouble();
            double fifth = (operands.get(4)).toDouble();
            double sixth = (operands.get(5)).toDouble();
            double seventh = (operands.get(6)).toDouble();
            // The two curves must run in this order. The second one uses the negated third
            // operand.
            interpreter.getCallbackState()
                    .curveTo(first, 0.0, second, third, fourth, 0.0);
            interpreter.getCallbackState()
                    .curveTo(fifth, 0.0, sixth, -third, seventh, 0.0);
        }

    }
}
