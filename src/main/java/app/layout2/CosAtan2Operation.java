package app.layout2;

/**
 * The "cat2" guide formula of DrawingML geometry: first * cos(atan2(third, second)).
 */
final class CosAtan2Operation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return first * Math.cos(Math.atan2(third, second));
	}
}
