package app.font.cff;

import app.layout.Point;
import app.layout.Rect3;

/**
 * A path made of segments (lines, curves and arcs) painted in order. A closed path ends back at
 * its first point.
 */
public class BezierPath extends DrawGroup {
	private boolean closed;

	public boolean isClosed() {
		return this.closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * Appends a segment: a line, a curve or an arc.
	 */
	public void addSegment(Layer segment) {
		this.add(segment);
	}

	/**
	 * Appends a straight segment from start to end.
	 */
	public void addLine(Point start, Point end) {
		this.add(new LineSegment2(new Point[] { start, end }));
	}

	/**
	 * Appends a cubic Bezier segment.
	 */
	public void addCurve(CurveSegment curve) {
		this.add(curve);
	}

	/**
	 * Appends the outline of rect, from its top left corner clockwise back to the start.
	 */
	public void addRect(Rect3 rect) {
		float right = rect.getX() + rect.getWidth();
		float bottom = rect.getY() + rect.getHeight();
		this.add(new LineSegment2(new Point[] { new Point(rect.getX(), rect.getY()), new Point(right, rect.getY()),
				new Point(right, bottom), new Point(rect.getX(), bottom), new Point(rect.getX(), rect.getY()) }));
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitPath(this);
		this.paintChildren(visitor);
		visitor.visitClose(this);
	}
}
