/*
 * Two shared path operators that draw relative segments from the argument list onto the
 * interpreter's path builder. The curve-first one draws curves and ends with one line; the
 * line-first one draws lines and ends with one curve.
 */
package app.core;

import java.util.ArrayList;

/**
 * rcurveline (curves, then one line) and rlinecurve (lines, then one curve).
 */
final class MixedSegmentOperator extends MinCountPathOp {
    public static MixedSegmentOperator curveLine = new MixedSegmentOperator(true);
    public static MixedSegmentOperator lineCurve = new MixedSegmentOperator(false);

    private boolean curvesFirst;

    private MixedSegmentOperator(boolean curvesFirst) {
        this.curvesFirst = curvesFirst;
    }

    @Override
    protected final int minimumSize() {
        // At least one curve and one line, or one line and one curve: 6 + 2 arguments.
        return 8;
    }

    @Override
    public final void process(CharStringInterpreter interpreter, ArrayList<FixedPoint> args) {
        PathBuilder2 path = interpreter.getCallbackState();
        // Without a path builder nothing is drawn.
        if (path == null) {
            return;
        }
        int i = 0;
        if (this.curvesFirst) {
            // {dxa dya dxb dyb dxc dyc}+ dxd dyd
            for (; i + 7 < args.size(); i += 6) {
                path.curveTo(args.get(i).toDouble(), args.get(i + 1).toDouble(), args.get(i + 2).toDouble(),
                        args.get(i + 3).toDouble(), args.get(i + 4).toDouble(), args.get(i + 5).toDouble());
            }
            path.lineTo(args.get(i).toDouble(), args.get(i + 1).toDouble());
        } else {
            // {dxa dya}+ dxb dyb dxc dyc dxd dyd
            for (; i + 7 < args.size(); i += 2) {
                path.lineTo(args.get(i).toDouble(), args.get(i + 1).toDouble());
            }
            path.curveTo(args.get(i).toDouble(), args.get(i + 1).toDouble(), args.get(i + 2).toDouble(),
                    args.get(i + 3).toDouble(), args.get(i + 4).toDouble(), args.get(i + 5).toDouble());
        }
    }
}
