/*
 * Mutable pair of doubles in public fields; the constructor's x goes to horizontal and y to
 * vertical.
 */
package app.layout2;

final class PointD {
	public double horizontal;
	public double vertical;

	public PointD(double x, double y) {
		horizontal = x;
		vertical = y;
	}
}
