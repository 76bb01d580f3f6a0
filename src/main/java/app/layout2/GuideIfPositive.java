package app.layout2;

/**
 * The DrawingML guide operator "?:": second when first is greater than zero, else third.
 */
final class GuideIfPositive implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return first > 0 ? second : third;
	}
}
