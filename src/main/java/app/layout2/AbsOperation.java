package app.layout2;

/**
 * The "abs" guide formula of DrawingML geometry: the absolute value.
 */
final class AbsOperation implements DoubleFunction {
	@Override
	public final double apply(double value) {
		return Math.abs(value);
	}
}
