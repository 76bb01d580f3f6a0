package app.font.cff;

import app.layout.Point;

import java.util.ArrayList;

/**
 * A run of straight lines through its points, in order.
 */
public class LineSegment2 extends Layer {
	private final ArrayList<Point> points = new ArrayList<Point>();

	public LineSegment2(Point[] points) {
		for (Point point : points) {
			this.points.add(point);
		}
	}

	/**
	 * The coordinates come in x, y pairs; an odd last value is ignored.
	 */
	public LineSegment2(float[] coords) {
		for (int i = 0; i + 1 < coords.length; i += 2) {
			this.points.add(new Point(coords[i], coords[i + 1]));
		}
	}

	public ArrayList<Point> getPoints() {
		return this.points;
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitLine(this);
	}
}
