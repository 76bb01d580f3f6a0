/*
 * Presents one value of a FloatPropertySource, chosen by band type, as a ShapePath. Value, maximum
 * and step are all read from the owner by that band type, and setValue and setScale write to it.
 * The scale is fixed at positive infinity, the path is always enabled and never closed, and the
 * enabled, locked, refresh and reset3 members do nothing.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class FloatPropertyAdapter implements ShapePath
{
	private StyleKey descriptor;
	private FloatPropertySource owner;
	private ShadingLimit shape;

	/**
	 * The settings limit is looked up once here and kept for the segments built in getSegments.
	 */
	public FloatPropertyAdapter(int bandType, FloatPropertySource owner)
	{
		this.owner = owner;
		shape = owner.getSettings().getLimit(bandType);
		descriptor = new StyleKey(bandType, owner.getUnits());
	}

	@Override
	public final StyleKey getShape()
	{
		return descriptor;
	}

	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final boolean isClosed()
	{
		return false;
	}

	@Override
	public final void reset3()
	{
	}

	@Override
	public final LayoutItem2 getSelection()
	{
		return owner.getSelection();
	}

	@Override
	public final void reset()
	{
		owner.reset();
	}

	@Override
	public final float getScale()
	{
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public final int getType()
	{
		return descriptor.getType();
	}

	/**
	 * Setting the scale stores an owner value instead, so getScale still returns infinity
	 * afterwards.
	 */
	@Override
	public final void setScale(float value)
	{
		setValue(value);
	}

	@Override
	public final void refresh()
	{
	}

	@Override
	public final void setEnabled(boolean value)
	{
	}

	@Override
	public final float getValue()
	{
		return getMaximum();
	}

	@Override
	public final void setValue(float value)
	{
		owner.setValue(descriptor.getType(), value);
	}

	@Override
	public final void setLocked(boolean value)
	{
	}

	@Override
	public final float getStep()
	{
		return getMaximum();
	}

	@Override
	public final ParentSyncChange getFill()

	{
		return null;
	}

	@Override
	public final float getMaximum()
	{
		return owner.getValue(descriptor.getType());
	}

	/**
	 * A new list is built on each call: it is empty when the owner's threshold is infinite,
	 * otherwise it holds one ZoomAction at that threshold with the limit captured at construction.
	 */
	@Override
	public final ArrayList<AbstractShape> getSegments()
	{
		ArrayList<AbstractShape> list = new ArrayList<AbstractShape>();
		if (!Float.isInfinite(owner.getThreshold(descriptor.getType())))
		{
			Lists.addAndGetIndex(list, new ZoomAction(owner.getThreshold(descriptor.getType()), shape));
		}
		return list;
	}
}
