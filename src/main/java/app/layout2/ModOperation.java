package app.layout2;

/**
 * The "mod" guide formula of DrawingML geometry: the length of the vector (first, second, third),
 * sqrt(first^2 + second^2 + third^2).
 */
final class ModOperation implements DoubleTernaryOperator {
	@Override
	public final double apply(double first, double second, double third) {
		return Math.sqrt(first * first + second * second + third * third);
	}
}
