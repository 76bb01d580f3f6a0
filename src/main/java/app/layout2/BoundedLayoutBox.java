/*
 * Lays out a box by clearing the layout manager, storing the primary and secondary marker values
 * packed as its offset, and registering an extent op for each nonzero marker. It then enables
 * auto-fit with overflow off.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.MathUtil;

abstract class BoundedLayoutBox extends LayoutItem2
{
	protected BoundedLayoutBox(DocumentContext6 documentContext)
	{
		super(documentContext);
	}

	@Override
	protected void layoutContent()
	{
		getLayoutManager().reset();
		// Infinite markers count as 0.
		float primary = Float.isInfinite(getPrimaryMarker().getValue()) ? 0.0f : getPrimaryMarker().getValue();
		float secondary = Float.isInfinite(getSecondaryMarker().getValue()) ? 0.0f : getSecondaryMarker().getValue();
		setOffset(FloatPacker.pack(primary, secondary));

		if (!MathUtil.isZero(primary))
		{
			getContext().getFrameHandler().addExtentOp(0.0f, getPrimaryMarker());
		}

		if (!MathUtil.isZero(secondary))
		{
			getContext().getFrameHandler().addExtentOp(0.0f, getSecondaryMarker());
		}

		getLayoutManager().reset();
		setAutoFit(true);
		setOverflow(false);
	}
}
