package app.layout2;

/**
 * The DrawingML guide operator "mod": the length of the vector (x, y, z), sqrt(x² + y² + z²).
 */
final class GuideModulus implements DoubleTernaryOperator {
	@Override
	public final double apply(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
}
