package app.layout2;

/**
 * The "val" guide formula of DrawingML geometry: the value itself.
 */
final class ValueOperation implements DoubleFunction {
	@Override
	public final double apply(double value) {
		return value;
	}
}
