package app.layout2;

final class TangentFormula implements app.layout2.BinaryDoubleOperator
{
	@Override
	public final double apply(double d1, double d2)
	{
		// Returns d1 times the tangent of d2, after CoordinateCodec.toRadians converts d2.
		return d1 * Math.tan(app.core.CoordinateCodec.toRadians(d2));
	}
}
