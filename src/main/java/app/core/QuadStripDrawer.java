/*
 * Turns runs of charstring arguments into curveTo calls on the interpreter's path state, with one
 * shared instance per starting direction. Each curve uses four arguments and its first control
 * point moves along one axis only; the direction flips from curve to curve.
 */
package app.core;

import java.util.ArrayList;

final class QuadStripDrawer
    extends MinCountPathOp {

    public static QuadStripDrawer horizontalFirst = new QuadStripDrawer(true);
    public static QuadStripDrawer verticalFirst = new QuadStripDrawer(false);
    private boolean startsHorizontal;

    private QuadStripDrawer(boolean startsHorizontal) {
        this.startsHorizontal = startsHorizontal;
    }

    @Override
    protected final int minimumSize() {
        return 4;
    }

    // Curves alternate between a horizontal and a vertical start tangent.
    @Override
    public final void process(CharStringInterpreter interpreter, ArrayList<FixedPoint> args) {
        // Without a callback state the arguments are ignored.
        if (interpreter.getCallbackState() == null) {
            return;
        }
        boolean horizontal = this.startsHorizontal;

        // Runs while four arguments remain: 8 arguments starting horizontal give a horizontal
        // curve, then a vertical one.
        for (int argCount = 0; argCount + 3 < args.size(); horizontal = !horizontal) {
            double x1 = horizontal ? args.get(argCount++).toDouble() : 0.0;
            double y1 = horizontal ? 0.0 : args.get(argCount++).toDouble();
            double x2 = args.get(argCount++).toDouble();
            double y2 = args.get(argCount++).toDouble();
            double finalCoord1 = args.get(argCount++).toDouble();
            // A fifth value is read only when exactly one argument is left. With 5 arguments
            // starting horizontal, finalY is the fourth and finalX the fifth; otherwise that end
            // coordinate is 0.
            double finalCoord2 = argCount == args.size() - 1 ? args.get(argCount++).toDouble() : 0.0;
            double finalX = horizontal ? finalCoord2 : finalCoord1;
            double finalY = horizontal ? finalCoord1 : finalCoord2;
            interpreter.getCallbackState().curveTo(x1, y1, x2, y2, finalX, finalY);
        }

    }
}
