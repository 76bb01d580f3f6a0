/*
 * Returns r times the cosine of the angle that atan2 gives for the point (x, y).
 */
package app.layout2;

final class PolarXFunction implements DoubleTernaryOperator {
	@Override
	public final double apply(double r, double x, double y) {
		return r * Math.cos(Math.atan2(y, x));
	}
}
