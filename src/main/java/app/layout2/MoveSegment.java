package app.layout2;

import app.core.Path2;

/**
 * Segment that moves the pen to a point without drawing (a:moveTo), starting a new figure.
 */
final class MoveSegment implements Copyable, Cloneable {

	/**
	 * The point the pen moves to.
	 */
	private PointPair point;

	/**
	 * Creates a move without a target point.
	 */
	MoveSegment() {}

	private Object cloneObject() {
		try {
			// Shallow clone; copy() replaces the point afterwards.
			return clone();
		} catch (CloneNotSupportedException e) {
			// Not expected, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the move-to command to the attribute writer.
	 */
	@Override
	public final void writeTo(AttributeWriter writer) {
		writer.startElement("a:moveTo");
		writer.writePoint(this.point);
		writer.endElement();
	}

	/**
	 * Starts a new figure of the path at the point, which becomes current for the next segment.
	 */
	@Override
	public final void applyTo(ShapePathContext renderContext, Path2 path) {
		// The path is one chunk of the figure (DmlPathRenderer starts a new chunk after each line),
		// so the move only makes the point current; it draws no edge.
		renderContext.setIndex(renderContext.indexOf(this.point));
	}

	@Override
	public final Copyable copy() {
		MoveSegment segment = (MoveSegment) cloneObject();
		// A null point stays null in the copy.
		if (this.point != null)
			segment.point = this.point.copy();
		return segment;
	}

	final void setPoint(PointPair point) {
		this.point = point;
	}
}
