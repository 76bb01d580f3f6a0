/*
 * Subclass of NumericValue2 that passes 0 to the base constructor and stores a double, returned as
 * is by asDouble and narrowed by asFloat.
 */
package app.layout2;

final class NumericValue extends NumericValue2
{
	private double value;
	private boolean flagged;

	NumericValue(int type, double value)
	{
		// Selectable defaults to true.
		this(type, value, true);
	}

	NumericValue(int type, double value, boolean selectable)
	{
		super(type, 0);
		this.value = value;
		this.flagged = selectable;
	}

	@Override
	final boolean isSelectable()
	{
		return flagged;
	}

	@Override
	final double asDouble()
	{
		return value;
	}

	@Override
	final float asFloat()
	{
		return (float)value;
	}

	@Override
	final boolean isZero()
	{
		return false;
	}

	@Override
	final String toText()
	{
		return "";
	}
}
