package app.layout2;

import app.core.Path2;

/**
 * Segment that draws a line to a target point.
 */
final class LineToSegment implements Copyable, Cloneable {

	/**
	 * Endpoint for this segment.
	 */
	private PointPair point;


	/**
	 * Creates a line segment without an endpoint.
	 */
	LineToSegment() {}

	/**
	 * Creates a line segment with an explicit endpoint.
	 */
	LineToSegment(PointPair point) {
		this.point = point;
	}

	/**
	 * Clones this segment.
	 */
	private Object cloneObject() {
		try {
			// Shallow clone; copy() replaces the point afterwards.
			return clone();
		} catch (CloneNotSupportedException cloneNotSupportedException) {
			// Not expected, since the class implements Cloneable.
			throw new IllegalStateException((Throwable)cloneNotSupportedException);
		}
	}

	/**
	 * Writes the line-to command to the attribute writer.
	 */
	@Override
	public final void writeTo(AttributeWriter writer) {
		writer.startElement("a:lnTo");
		writer.writePoint(this.point);
		writer.endElement();
	}

	/**
	 * Applies the line to the current path.
	 */
	@Override
	public final void applyTo(ShapePathContext renderContext, Path2 path) {
		// The path gets an edge from the current index to the point's index, which then becomes
		// current for the next segment.
		long l = renderContext.indexOf(this.point);
		path.add(renderContext.getIndex(), l);
		renderContext.setIndex(l);
	}

	/**
	 * Creates a copy of this item.
	 */
	@Override
	public final Copyable copy() {
		LineToSegment segment = (LineToSegment)cloneObject();
		// A null point stays null in the copy.
		if (this.point != null)
			segment.point = this.point.copy();
		return segment;
	}

	/**
	 * Updates the end point for this segment.
	 */
	final void setPoint(PointPair point) {
		this.point = point;
	}

}
