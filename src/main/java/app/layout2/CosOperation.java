package app.layout2;

/**
 * The "cos" guide formula of DrawingML geometry: left * cos(right), the angle in 60000ths of a
 * degree.
 */
final class CosOperation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return left * Math.cos(Math.toRadians(right / 60000.0));
	}
}
