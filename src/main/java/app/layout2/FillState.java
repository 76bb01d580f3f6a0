/*
 * Fill layout key of rank 4 wrapping a ShadingFormat that starts disabled; the setters write
 * straight into that format. getPeer clones the key and then copies the format, so the peer and
 * this key do not share it. equals and hashCode combine the base result with the format.
 */
package app.layout2;

import app.core.Color2;
import app.core.ObjectUtils;

final class FillState extends LayoutKey implements Cloneable
{
	FillState()
	{
		this.model = new ShadingFormat();
		this.model.disable();
	}

	private ShadingFormat model;

	private Object cloneObject()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	final int getRank()
	{
		return 4;
	}

	@Override
	final LayoutKey getPeer()
	{
		FillState objectProperty = (FillState) cloneObject();
		ShadingFormat newValue = this.model;
		if (newValue != null)
			objectProperty.model = (ShadingFormat) newValue.copy();
		return objectProperty;
	}

	@Override
	public final boolean equals(Object sender)
	{
		if (!super.equals(sender))
			return false;

		return ObjectUtils.equalsNullSafe(((FillState) sender).model, this.model);
	}

	final void applyPaint(Color2 value)
	{
		this.model.setColor(value);
	}

	final void setAmount(double value)
	{
		this.model.setAlpha(value);
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode() ^ this.model.hashCode();
	}

	final void setEnabled(boolean value)
	{
		this.model.setFlag(value);
	}

	final ShadingFormat getModel()
	{
		return this.model;
	}
}
