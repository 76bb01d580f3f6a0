package app.layout2;

/**
 * The "?:" guide formula of DrawingML geometry: second when first is greater than 0, else
 * third.
 */
final class IfElseOperation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return first > 0.0 ? second : third;
	}
}
