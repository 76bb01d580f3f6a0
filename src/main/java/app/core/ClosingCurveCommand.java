/*
 * Turns eleven stacked values into two consecutive cubic curves sent to the interpreter's callback
 * state. The one end coordinate that is missing is derived from the sum of the earlier offsets.
 * Nothing is drawn when there is no callback state.
 */
package app.core;

import java.util.ArrayList;

final class ClosingCurveCommand extends MinCountPathOp {
	public static ClosingCurveCommand INSTANCE = new ClosingCurveCommand();

	@Override
	protected final int minimumSize() {
		return 11;
	}

	@Override
	public final void process(CharStringInterpreter ip, ArrayList<FixedPoint> stack) {

		if (ip.getCallbackState() == null) {
			return;
		}
		double cp1X = stack.get(0).toDouble();
		double cp1Y = stack.get(1).toDouble();
		double cp2X = stack.get(2).toDouble();
		double cp2Y = stack.get(3).toDouble();
		double secondStartX = stack.get(4).toDouble();
		double secondStartY = stack.get(5).toDouble(); 
		double secondCp1X = stack.get(6).toDouble();
		double secondCp1Y = stack.get(7).toDouble();
		double secondCp2X = stack.get(8).toDouble();
		double secondCp2Y = stack.get(9).toDouble();
		double firstEndX = stack.get(10).toDouble();
		double firstEndY;

		// determine dominant axis
		double dx = cp1X + cp2X + secondStartX + secondCp1X + secondCp2X;
		double dy = cp1Y + cp2Y + secondStartY + secondCp1Y + secondCp2Y;
		// Example: offsets summing to dx = 10 and dy = 3 make x the dominant axis, so the end
		// point is (stack[10], -3), which brings y back to its starting level.
		if (Math.abs(dx) > Math.abs(dy)) {
			firstEndY = -dy;
		} else {
			firstEndY = firstEndX;
			firstEndX = -dx;
		}

		// render as two curves: the last argument moves along the dominant axis, the other axis returns to the start
		ip.getCallbackState().curveTo(cp1X, cp1Y, cp2X, cp2Y, secondStartX, secondStartY);
		ip.getCallbackState().curveTo(secondCp1X, secondCp1Y, secondCp2X, secondCp2Y, firstEndX, firstEndY);

	}
}
