package app.layout2;

/**
 * The "min" guide formula of DrawingML geometry: the smaller of the two values.
 */
final class MinOperation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return Math.min(left, right);
	}
}
