/*
 * Path operator that consumes its operands as two consecutive cubic Bézier curves and passes each
 * one to the interpreter's path callback. It does nothing when no callback is set.
 */
package app.core;

import java.util.ArrayList;

final class CubicCurveOperator extends MinCountPathOp
{
	public static CubicCurveOperator instance = new CubicCurveOperator();
	
	@Override protected final int minimumSize()
	{
		return 13;
	}
	
	@Override public final void process(CharStringInterpreter ops, ArrayList<FixedPoint> operands)
	{
		PathBuilder2 cb = ops.getCallbackState();
		if (cb == null)
		{
			return;
		}
		
		// Two consecutive curves, six coordinates each.
		int i = 0;
		// The index i keeps counting across both passes, so the first curve reads operands 0 to 5
		// and the second reads operands 6 to 11.
		for (int index = 0; index < 2; index++)
		{
			double x1 = operands.get(i++).toDouble();
			double y1 = operands.get(i++).toDouble();
			double x2 = operands.get(i++).toDouble();
			double y2 = operands.get(i++).toDouble();
			double x3 = operands.get(i++).toDouble();
			double y3 = operands.get(i++).toDouble();
			cb.curveTo(x1, y1, x2, y2, x3, y3);
		}
	}
}
