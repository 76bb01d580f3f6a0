package app.layout2;

final class RatioFormula implements app.layout2.DoubleTernaryOperator
{
	@Override
	public final double apply(double value, double multiplier, double divisor)
	{
		// Multiplies first, then divides; a zero divisor gives infinity or NaN.
		return (value * multiplier / divisor);
	}
}
