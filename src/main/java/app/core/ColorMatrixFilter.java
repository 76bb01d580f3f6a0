/*
 * Maps nine operands to two consecutive curveTo calls on the interpreter's callback state, and
 * does nothing if that state is null.
 */
package app.core;

import java.util.ArrayList;

final class ColorMatrixFilter extends MinCountPathOp {
    public static ColorMatrixFilter INSTANCE = new ColorMatrixFilter();
    @Override
    protected final int minimumSize() {
        return 9;
    }
    @Override
    public final void process(CharStringInterpreter context, ArrayList<FixedPoint> operands) {
        if (null == context.getCallbackState()) {
            return;
        }
        double m0 = operands.get(0).toDouble();
        double m1 = operands.get(1).toDouble();
        double m2 = operands.get(2).toDouble();
        double m3 = operands.get(3).toDouble();
        double m4 = operands.get(4).toDouble();
        double m5 = operands.get(5).toDouble();
        double m6 = operands.get(6).toDouble();
        double m7 = operands.get(7).toDouble();
        double m8 = operands.get(8).toDouble();
        context.getCallbackState().curveTo(
                m0, m1, m2, m3, m4, 0.0
        );
        // With y = -(m1 + m3 + m7), the second values of all six points across both calls, m1, m3,
        // 0, 0, m7 and y, add up to zero.
        context.getCallbackState().curveTo(
                m5, 0.0, m6, m7, m8, -m1 - m3 - m7
        );
    }
}
