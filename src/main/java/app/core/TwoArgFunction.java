/*
 * Operator needing at least two operands; it passes the first two, as doubles, to the callback
 * state's moveTo, and does nothing when there is no callback state.
 */
package app.core;

import java.util.ArrayList;

final class TwoArgFunction extends MinCountPathOp {
    public static TwoArgFunction INSTANCE = new TwoArgFunction();

    @Override
    protected final int minimumSize() {
        return 2;
    }

    @Override
    public final void process(CharStringInterpreter l, ArrayList<FixedPoint> list) {
        if (l.getCallbackState() == null) {
            return;
        }

        double x = list.get(0).toDouble();
        double y = list.get(1).toDouble();
        l.getCallbackState().moveTo(x, y);
    }
}
