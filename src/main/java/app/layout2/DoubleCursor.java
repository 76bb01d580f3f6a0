package app.layout2;

/**
 * A double passed by reference: a parser moves it while reading its arguments and the caller
 * reads the result back.
 */
final class DoubleCursor
{
	private double value;

	DoubleCursor(double value)
	{
		this.value = value;
	}

	final double getValue()
	{
		return value;
	}

	final void setValue(double value)
	{
		this.value = value;
	}
}
