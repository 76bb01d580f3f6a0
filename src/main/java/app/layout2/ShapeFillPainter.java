/*
 * Renders a shape as a group view. The drawing bounds stay pushed on the stats stack while the
 * group is built and are popped even if building throws. The built group then takes the stack's
 * inverse-scale matrix as its current transform.
 */
package app.layout2;

import app.core.Document;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Options;
import app.core.DrawCommand2;

final class ShapeFillPainter extends ShapeRenderer2
{
	ShapeFillPainter(ShapeBase base)
	{
		super(base);
	}

	private void applyShape(Options options, TransformStack stack)
	{
		long v = ShapeRenderer6.computeInverseScale(getDrawing().getDocument());
		// The packed long holds two floats: its low 32 bits give the first argument and highFloat
		// gives the second.
		FloatMatrix inv = stack.computeBounds(Float.intBitsToFloat((int)v), FloatPacker.highFloat(v), true).getFirst();
		if (options.getCurrent() == null) 
		{
			// With no current matrix the inverse is set; otherwise it is concatenated onto the
			// existing one.
			options.setCurrent(inv);
		}
		else 
		{
			options.getCurrent().concat(inv, 0);
		}
	}

	@Override
	public final Document createView(StatsHolder holder)
	{
		holder.getStats().push(getDrawing().getBounds());
		DrawCommand2 result;
		try
		{
			StatsHolder groupHolder = new StatsHolder(holder.getOwner());
			groupHolder.setTime(getShape().getTransformedRect().getSize());
			result = buildGroup(groupHolder);
			// This runs before the pop, so computeBounds still sees the pushed bounds.
			this.applyShape((Options)result, holder.getStats());
		}
		finally
		{
			holder.getStats().pop();
		}
		return result;
	}
}
