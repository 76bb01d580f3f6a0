package app.layout2;

/**
 * The "sat2" guide formula of DrawingML geometry: first * sin(atan2(third, second)).
 */
final class SinAtan2Operation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return first * Math.sin(Math.atan2(third, second));
	}
}
