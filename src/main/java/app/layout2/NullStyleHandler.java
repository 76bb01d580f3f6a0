/*
 * Stands for an element with no fill of its own. Drawing calls pass through to the context's group
 * fill when there is one; otherwise they give a transparent color, an empty template or no layer.
 */
package app.layout2;

import app.core.Color2;
import app.core.Template;

final class NullStyleHandler extends LayoutBox3
{

	/**
	 * Applying a border gives the owner a new fill listener wrapped around the given instance.
	 */
	@Override
	final void onBorderApplied(Color3 instance)
	{
		WrapperNode text = new WrapperNode(instance);
		getOwner().setListener(text);
	}

	/**
	 * The group fill is looked up on every call, so one set on the context later is picked up.
	 */
	@Override
	final Color2 buildShape(ListContext context)
	{
		LayoutBox3 handler = context.getGroupFill();
		if (handler == null)
		{
			return Color2.TRANSPARENT;
		}
		else
		{
			return handler.buildShape(context);
		}
	}

	@Override
	final Template defaultStyle(ListContext context)
	{
		LayoutBox3 handler = context.getGroupFill();
		if (handler == null)
		{
			return Template.create();
		}
		else
		{
			return handler.defaultStyle(context);
		}
	}

	@Override
	public final boolean isEnabled()
	{
		return false;
	}

	@Override
	public final void setOpacity(double value)
	{
	}

	@Override
	final Color3 ownStyle()
	{
		return null;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
		// Only enabling gives the owner a new (empty) fill; disabling has no effect.
		if (enabled)
		{
			getOwner().setListener(new WrapperNode());
		}
	}

	@Override
	public final BorderDescriptor createLayer(ListContext context)
	{
		LayoutBox3 handler = context.getGroupFill();
		if (handler != null)
		{
			return handler.createLayer(context);
		}
		return null;
	}

	@Override
	final int getType()
	{
		return 2;
	}

	/**
	 * Each call builds a fresh handler, since this type keeps no state of its own.
	 */
	@Override
	final LayoutBox3 getContainer()
	{
		return new NullStyleHandler();
	}

	@Override
	public final double getScale()
	{
		return 0.0;
	}
}
