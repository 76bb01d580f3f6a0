package app.layout2;

/**
 * Calculates the vertical extent of layout nodes.
 */
final class SpacingCalculator2 {

	/**
	 * Returns the extent of an item; with {@code exactOnly} the larger of its
	 * two heights.
	 */
	static int maxExtent(ChartItem item,
			boolean exactOnly) {
		// In exact mode the larger of the total and line heights is used. Otherwise only the line
		// height is used, which may be smaller.
		if (exactOnly)
			return Math.max(item.getHeight(), item.getLayoutHeight());
		return item.getLayoutHeight();
	}

	/**
	 * Accounts for the overlap between that line and its following sibling.
	 */
	private static int gapBefore(BlockNode2 block,
			boolean exactOnly) {

		// Only a block whose last node is a type 32 run contributes. That run must not also be the
		// first node, and it must be able to join the next line.
		if (block.isEmpty())
			return 0;

		LayoutEntity node = (ChartItem) block.getLastChild();
		if (node == block.getFirstChild())
			return 0;
		if (node.getNodeType() != 32)
			return 0;

		LayoutRun leaf = (LayoutRun) node;
		if (!leaf.canJoinNextLine())
			return 0;

		LayoutEntity sibling = leaf
				.getNextNode();
		int below = leaf
				.getY()
				+ maxExtent(leaf, exactOnly);

		// With no sibling, or on the last line, the space is bounded by the parent's left limit.
		boolean moreStaticSpace = sibling == null || leaf
				.isLastOnLine();

		int gap;
		if (moreStaticSpace) {
			int limit = ((BlockBox) block
					.getParent()).getLeftLimit();
			int available = limit
					- block.getY();
			DualNodeBlock border = block
					.getLeadingBorder();
			if (border != null)
				available = Math.max(0,
						available - border.getHeight());
			// The min with 0 keeps this branch at zero or below. Example: limit 100, block offset
			// 20 and a border of 10 give 70 available; with a bottom at 90 the gap is -20.
			gap = Math.min(0, available - below);
		} else {
			// Otherwise the gap is how far the sibling's bottom lies beyond this run's bottom, and
			// it can be positive.
			gap = sibling
					.getY()
					+ maxExtent(
							(ChartItem) sibling,
							exactOnly)
					- below;
		}
		return gap;
	}

	/**
	 * Returns the maximum extent taking borders into account.
	 */
	private static int totalExtent(BlockNode2 block,
			boolean exactOnly) {
		return nodeExtent(block, exactOnly)
				+ frameExtent(block.getLeadingBorder(), exactOnly)
				+ frameExtent(block.getTrailingBorder(), exactOnly);
	}

	/**
	 * Returns the extent of a node cursor along the y-axis.
	 */
	static int nodeExtent(NodeWalker walker,
			boolean exactOnly) {

		// A null walker has an extent of 0.
		if (walker == null)
			return 0;

		int extent = 0;
		if (!walker.isEmpty()) {
			LayoutEntity node = walker
					.getStartNode(null);
			if (node != null)
				extent += node.getY()
						+ maxExtent((ChartItem) node,
								exactOnly);
		}

		// Type 2 walkers are blocks, so the overlap with the following line is added.
		if (walker.getNodeType() == 2)
			extent += gapBefore(
					(BlockNode2) walker,
					exactOnly);

		return extent;
	}

	/**
	 * Returns the block extent taking borders into account.
	 */
	static int extentOf(NodeWalker walker,
			boolean exactOnly) {
		// Blocks also count both borders; other walkers count the node extent alone.
		if (walker.getNodeType() == 2)
			return totalExtent(
					(BlockNode2) walker, exactOnly);
		return nodeExtent(walker, exactOnly);
	}

	private static int frameExtent(DualNodeBlock border,
			boolean exactOnly) {
		if (border == null)
			return 0;
		// In exact mode the larger of the border's height and wrap height is used.
		if (exactOnly)
			return Math.max(
					border.getHeight(),
					border.getWrapHeight());
		return border.getWrapHeight();
	}
}
