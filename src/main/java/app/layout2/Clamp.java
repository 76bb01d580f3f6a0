/*
 * Clamps value into the range min to max, e.g. apply(0, 7, 5) returns 5.
 */
package app.layout2;

final class Clamp implements DoubleTernaryOperator {
	@Override
	public final double apply(double min, double value, double max) {

		if (value < min)
			value = min;
		else if (value > max)
			value = max;

		return value;
	}
}
