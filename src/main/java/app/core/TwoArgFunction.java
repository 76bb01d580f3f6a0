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

        double d = list.get(0).toDouble();
        double d2 = list.get(1).toDouble();
        l.getCallbackState().moveTo(d, d2);
    }
}
