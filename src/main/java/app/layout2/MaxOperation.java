package app.layout2;

/**
 * The "max" guide formula of DrawingML geometry: the larger of the two values.
 */
final class MaxOperation implements BinaryDoubleOperator {
	@Override
	public final double apply(double left, double right) {
		return Math.max(left, right);
	}
}
