package app.layout2;

/**
 * The DrawingML guide operator "+/": (first + second) / third. For example (4, 2, 3) gives 2.
 */
final class GuideAddDivide implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return (first + second) / third;
	}
}
