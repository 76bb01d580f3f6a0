package app.font.cff;

import app.layout.Point;

/**
 * An open line through its points, stroked and never filled.
 */
public class Polyline extends Layer {
	private final Point[] points;

	public Polyline(Point[] points) {
		this.points = points;
	}

	public Point[] getPoints() {
		return this.points;
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitPolyline(this);
	}
}
