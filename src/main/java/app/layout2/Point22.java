/*
 * An immutable pair of float coordinates, with ZERO as the origin.
 */
package app.layout2;

final class Point22
{
	static Point22 ZERO = new Point22(0, 0);
	Point22(float x, float y) { this.x = x; this.y = y; }
	final float getY() { return y; }
	final float getX() { return x; }
	private float x;
	private float y;
}
