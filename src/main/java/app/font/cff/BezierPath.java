package app.font.cff;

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

	@Override
	public void paint(TableCell visitor) {
		visitor.visitPath(this);
		this.paintChildren(visitor);
		visitor.visitClose(this);
	}
}
