package app.layout2;

/**
 * The "sin" guide formula of DrawingML geometry: left * sin(right), the angle in 60000ths of a
 * degree.
 */
final class SinOperation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return left * Math.sin(Math.toRadians(right / 60000.0));
	}
}
