package app.layout2;

/**
 * Receives the number a field value evaluates to (AbstractEncoding.applyTo fills it).
 */
final class ResultHolder
{
	private double value;

	final void setValue(double value)
	{
		this.value = value;
	}

	final double getValue()
	{
		return this.value;
	}
}
