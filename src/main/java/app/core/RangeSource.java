/*
 * Reads a box and two longs from its context in init, reports itself tagged when that box is
 * empty, and builds its descriptor as a quad curve from all three values.
 */
package app.core;

final class RangeSource extends AbstractFieldNode {
	private Rectangle source;
	private long offset3;
	private long length;

	@Override
	protected final void init()
	{
		this.source = getContext().readBox();
		this.offset3 = getContext().readLong();
		this.length = getContext().readLong();
	}

	@Override
	public final boolean isTagged() {
		return this.source.isEmpty();
	}

	@Override
	public final PathSegments getDescriptor() {
		return PathGeometryFactory.quadCurve(this.source, this.offset3, this.length);
	}
}
