package app.layout2;

/**
 * The multiply-divide guide formula of DrawingML geometry (operator "*" followed by "/"):
 * first * second / third. A zero divisor gives 0.
 */
final class MultiplyDivideOperation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return third == 0.0 ? 0.0 : first * second / third;
	}
}
