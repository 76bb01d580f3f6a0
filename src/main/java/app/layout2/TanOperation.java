package app.layout2;

/**
 * The "tan" guide formula of DrawingML geometry: left * tan(right), the angle in 60000ths of a
 * degree.
 */
final class TanOperation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return left * Math.tan(Math.toRadians(right / 60000.0));
	}
}
