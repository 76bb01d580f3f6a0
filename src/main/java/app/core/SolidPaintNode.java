/*
 * Reads a rectangle at init and exposes it as a rectangular path; an empty rectangle marks the
 * node tagged, so RecordDispatcher does not add it.
 */
package app.core;

final class SolidPaintNode extends AbstractFieldNode {
	private Rectangle color;

	@Override
	protected final void init() {
		this.color = this.getReader().readBox();
	}

	@Override
	public final boolean isTagged() {
		return this.color.isEmpty();
	}

	@Override
	public final PathSegments getDescriptor() {
		return PathSegments.fromRect(this.color);
	}
}
