package app.font.cff;

import app.layout.Point;

/**
 * A cubic Bezier curve: start and end points with two control points between them.
 */
public class CubicCurve {
	private Point start;
	private Point control1;
	private Point control2;
	private Point end;

	public Point getStart() {
		return this.start;
	}

	public void setStart(Point start) {
		this.start = start;
	}

	public Point getControl1() {
		return this.control1;
	}

	public void setControl1(Point control1) {
		this.control1 = control1;
	}

	public Point getControl2() {
		return this.control2;
	}

	public void setControl2(Point control2) {
		this.control2 = control2;
	}

	public Point getEnd() {
		return this.end;
	}

	public void setEnd(Point end) {
		this.end = end;
	}
}
