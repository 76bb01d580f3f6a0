/*
 * Charstring operator that moves the current point along one axis by its first operand. The
 * POSITIVE instance moves along x and NEGATIVE along y. minimumSize of 1 guarantees the operand
 * read, and nothing happens while the interpreter has no callback state.
 */
package app.core;

import java.util.ArrayList;

/**
 * Operation that moves along one axis by its single operand.
 */
final class AxisOffsetFilter extends MinCountPathOp {
    public static AxisOffsetFilter POSITIVE = new AxisOffsetFilter(true);
    public static AxisOffsetFilter NEGATIVE = new AxisOffsetFilter(false);
    private boolean positive;

    private AxisOffsetFilter(boolean positive) {
        this.positive = positive;
    }

    @Override
    protected final int minimumSize() {
        return 1;
    }

    @Override
    public final void process(CharStringInterpreter opStack, ArrayList<FixedPoint> operands) {
        // Without callback state there is no path to move, so the operand is dropped.
        if (opStack.getCallbackState() == null) {
            return;
        }

        double d = operands.get(0).toDouble();
        boolean x = this.positive;
        if (x) {
            opStack.getCallbackState().moveTo(d, 0);
            return;
        }
        opStack.getCallbackState().moveTo(0, d);
    }
}
