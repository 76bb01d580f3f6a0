/*
 * Chain link holding one double, 1.0 by default. unwrap returns a field-for-field clone of it.
 */
package app.layout2;

class NumberValue extends ChainLink implements Cloneable
{
	NumberValue()
	{
		this(1.0D);
	}

	NumberValue(double value)
	{
		this.value = value;
	}

	private double value;

	private Object copyObject()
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
	final ChainLink unwrap()
	{
		return (NumberValue) copyObject();
	}

	final double getValue()
	{
		return this.value;
	}
}
