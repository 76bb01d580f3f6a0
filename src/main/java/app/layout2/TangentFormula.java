package app.layout2;

final class TangentFormula implements app.layout2.BinaryDoubleOperator
{
	@Override
	public final double apply(double factor, double angle)
	{
		// Returns factor times the tangent of angle, after CoordinateCodec.toRadians converts angle.
		return factor * Math.tan(app.core.CoordinateCodec.toRadians(angle));
	}
}
