package app.layout2;

final class RatioFormula implements app.layout2.DoubleTernaryOperator
{
	@Override
	public final double apply(double d1, double d2, double d3)
	{
		// Multiplies first, then divides; a zero d3 gives infinity or NaN.
		return (d1 * d2 / d3);
	}
}
