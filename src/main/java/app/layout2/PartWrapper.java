package app.layout2;

import app.core.Preconditions;

/**
 * Stands for the layout part (a box, node type 32, or a paragraph, node type 8) that a column
 * border belongs to, so a balancer can measure the part the border stands in.
 */
final class PartWrapper {
	private final LayoutEntity layoutNode;

	PartWrapper(final LayoutEntity layoutNode) {
		Preconditions.requireNonNull(layoutNode, "layoutNode");
		this.layoutNode = layoutNode;
	}

	/** The wrapped part. */
	final LayoutEntity getLayoutNode() {
		return layoutNode;
	}
}
