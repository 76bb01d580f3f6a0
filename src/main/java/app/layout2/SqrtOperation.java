package app.layout2;

/**
 * The "sqrt" guide formula of DrawingML geometry: the square root.
 */
final class SqrtOperation implements DoubleFunction {
	@Override
	public final double apply(double value) {
		return Math.sqrt(value);
	}
}
