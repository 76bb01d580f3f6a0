package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * The layout of one child of a composite (table-style) layout block: the box the child takes
 * inside its owner, taken from the child's own location and size when the pass starts, scaled
 * by the {@link BoxGroup} when the children do not fit, and written back to the child on layout.
 */
final class BoxRenderer {
	private final TableStyleSheet owner;
	private final LayoutItem2 item;
	private final DocumentContext6 context;
	private Rectangle bounds;

	BoxRenderer(TableStyleSheet owner, LayoutItem2 item, DocumentContext6 context) {
		this.owner = owner;
		this.item = item;
		this.context = context;
		this.bounds = new Rectangle(item.getExtent(), item.getOffset());
	}

	/** Hangs the child under the given container, unless it already has a parent. */
	final void attach(LayoutItem2 container) {
		if (this.item.getParent() == null && container != null && container != this.item) {
			this.item.setParent(container);
		}
	}

	/** Starts a new pass: the box is the child's current location and size again. */
	final void reset() {
		this.bounds = new Rectangle(this.item.getExtent(), this.item.getOffset());
	}

	/** Scales the box's location and size by dx horizontally and sy vertically. */
	final void scale(float dx, float sy) {
		Rectangle b = this.bounds;
		this.bounds = new Rectangle(PackedPoint.pack(b.getX() * dx, b.getY() * sy),
				PackedPoint.pack(b.getWidth() * dx, b.getHeight() * sy));
	}

	final Rectangle getBounds() {
		return this.bounds;
	}

	/** Writes the box back to the child and lays the child out in it. */
	final void layout() {
		this.item.setExtent(this.bounds.getLocation());
		this.item.setOffset(this.bounds.getSize());
		this.item.relayout();
	}
}
