/*
 * Emits one cubic curve to the callback state for every complete group of six stacked values, in
 * stack order; nothing happens without a callback state.
 */
package app.core;

import java.util.ArrayList;

final class CurveCommand extends MinCountPathOp {
    public static CurveCommand INSTANCE = new CurveCommand();

    @Override
    protected final int minimumSize() { return 6; }

    @Override
    public final void process(CharStringInterpreter ip, ArrayList<FixedPoint> stack) {
        if (ip.getCallbackState() == null) return;
        // Values left over after the last full group are ignored, so 14 values give two curves and
        // the final two are dropped.
        for (int i = 0; i + 5 < stack.size(); i += 6) {
            double cp1X = stack.get(i + 0).toDouble();
            double cp1Y = stack.get(i + 1).toDouble();
            double cp2X = stack.get(i + 2).toDouble();
            double cp2Y = stack.get(i + 3).toDouble();
            double eX = stack.get(i + 4).toDouble();
            double eY = stack.get(i + 5).toDouble();
            ip.getCallbackState().curveTo(cp1X, cp1Y, cp2X, cp2Y, eX, eY);
        }
    }
}
