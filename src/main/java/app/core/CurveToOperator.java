/*
 * Charstring operator that turns its arguments into relative curves. It comes in two shared
 * variants, which differ in which axis takes the single-valued coordinates.
 */
package app.core;

import java.util.ArrayList;

final class CurveToOperator extends MinCountPathOp {
    public static CurveToOperator pairsFirst = new CurveToOperator(true);
    public static CurveToOperator pairsLast = new CurveToOperator(false);
    private boolean reversed;

    private CurveToOperator(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    protected final int minimumSize() {
        return 4;
    }

    @Override
    public final void process(CharStringInterpreter interpreter, ArrayList<FixedPoint> args) {
        // Without callback state the arguments are ignored.
        if (interpreter.getCallbackState() != null) {
            double firstX = 0.0D;
            int index = 0;
            int mod2 = args.size() % 2;
            if (mod2 == 1) {
                firstX = (args.get(index++)).toDouble();
            }

            // Only the first curve takes the leading odd argument.
            for (; index + 3 < args.size(); firstX = 0.0D) {
                double p1 = (args.get(index++)).toDouble();
                // Example with args 5,1,2,3,4: reversed gives curveTo(1,5,2,3,4,0), and not
                // reversed gives curveTo(5,1,2,3,0,4).
                double c1 = this.reversed ? p1 : firstX;
                double c2 = this.reversed ? firstX : p1;
                double p2 = (args.get(index++)).toDouble();
                double c3 = (args.get(index++)).toDouble();
                double p3 = (args.get(index++)).toDouble();
                double c4 = this.reversed ? p3 : 0.0D;
                double p4 = this.reversed ? 0.0D : p3;
                interpreter.getCallbackState().curveTo(c1, c2, p2, c3, c4, p4);
            }

        }
    }
}
