/*
 * A drawable straight segment between two points with an optional text style; painting hands it to
 * the visitor's visitLine.
 */
package app.font.cff;

import app.layout.Point;

public class LineSegment extends Layer {
	/**
	 * The start point is fixed at construction; only the end point and the style can be replaced.
	 */
	public final Point start;
	private Point end;
	private TextState style;

	public LineSegment(float startX, float startY, float endX, float endY, TextState style) {
		this.start = new Point(startX, startY);
		this.end = new Point(endX, endY);
		this.style = style;
	}

	/**
	 * This constructor leaves the style null until setStyle is called.
	 */
	public LineSegment(Point start, Point end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public void paint(TableCell visitor) {
		visitor.visitLine(this);
	}

	public Point getEnd() {
		return this.end;
	}

	public void setStyle(TextState style) {
		this.style = style;
	}

	public void setEnd(Point end) {
		this.end = end;
	}

	public TextState getStyle() {
		return this.style;
	}
}
