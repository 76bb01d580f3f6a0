package app.layout2;

/**
 * The add-subtract guide formula of DrawingML geometry (operator "+-"): first + second - third.
 */
final class AddSubtractOperation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return first + second - third;
	}
}
