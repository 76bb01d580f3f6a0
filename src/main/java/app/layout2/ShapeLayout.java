/*
 * Sibling lookup of layout kind 3 that gives each block a ShapeLayout3 as its trailing border. The
 * border is created on demand and connected between the block's siblings; attach clears it.
 */
package app.layout2;

final class ShapeLayout extends AbstractSiblingLookup {
	ShapeLayout(DocumentLayout layout) {
		super(layout);
	}

	@Override
	final int getLayoutKind() {
		return 3;
	}

	@Override
	final boolean isPassThrough() {
		return false;
	}

	@Override
	final DualNodeBlock findPath(BlockNode2 node,
			boolean allowCreate) {
		// A trailing border is created and connected only once, and only when the caller allows
		// creation; a later call returns the same border.
		if (node.getTrailingBorder() == null && allowCreate) {

			node.setTrailingBorder(

					new ShapeLayout3());

			DualNodeBlock[] arr = this.findSiblings(node);
			this.connect(arr[0], arr[1],
					node.getTrailingBorder(), false);

		}
		// Null when no border exists and allowCreate is false.
		return node.getTrailingBorder();

	}

	@Override
	final void attach(BlockNode2 host) {
		// Clears the border, so the next findPath with allowCreate builds a new one.
		host.setTrailingBorder(null);
	}

}
