package app.layout2;

abstract class AbstractSiblingLookup extends ContainerRenderer {

	private LayoutEntity leftLink;
	private LayoutEntity rightLink;

	AbstractSiblingLookup(DocumentLayout layout) {
		super(layout);
	}

	final LayoutEntity getRightLink() {
		return rightLink;
	}

	final void setRightLink(LayoutEntity rightLink) {
		this.rightLink = rightLink;
	}

	final LayoutEntity getLeftLink() {
		return leftLink;
	}

	final void setLeftLink(LayoutEntity leftLink) {
		this.leftLink = leftLink;
	}

	/**
	 * Always throws; this lookup supports no other link kind.
	 */
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity link) {
		throw new IllegalStateException();
	}

	@Override
	final ContainerBox buildRootBlock(BreakElement2 figure) {
		return buildBlock(figure);
	}

	/**
	 * Index 0 holds the right sibling. The left side is searched only when none is found there, so
	 * at most one entry is non-null.
	 */
	final DualNodeBlock[] findSiblings(BlockNode2 source) {
		DualNodeBlock[] result = new DualNodeBlock[2];
		result[0] = findRightSibling(source);
		if (result[0] == null) {
			result[1] = findLeftSibling(source);
		}
		return result;
	}

	/**
	 * Walks forward block by block until findPath returns a block; null when the chain ends first.
	 * findLeftSibling mirrors this backwards.
	 */
	private DualNodeBlock findRightSibling(BlockNode2 source) {
		BlockNode2 item = source.findNextBlock();
		DualNodeBlock block = null;
		while (block == null && item != null) {
			block = findPath(item, false);
			item = item.findNextBlock();
		}
		return block;
	}

	abstract DualNodeBlock findPath(BlockNode2 item, boolean absolute);

	private DualNodeBlock findLeftSibling(BlockNode2 source) {
		BlockNode2 item = source.findPreviousBlock();
		DualNodeBlock block = null;
		while (block == null && item != null) {
			block = findPath(item, false);
			item = item.findPreviousBlock();
		}
		return block;
	}

	abstract void attach(BlockNode2 item);

	/**
	 * Links a new block into the flow of this lookup's blocks: in front of the right sibling when
	 * there is one, else behind the left sibling, else on its own. The block is placed in this
	 * lookup, which detaches it again (DualNodeBlock.removeFromTree). With notify the lookup hears
	 * of the block as of any entity added to a box.
	 */
	final void connect(DualNodeBlock right, DualNodeBlock left, DualNodeBlock block, boolean notify) {
		LayoutEntity previous = right != null ? right.getPreviousNode() : left;
		LayoutEntity next = right != null ? right : (left != null ? left.getNextNode() : null);
		block.setPreviousNode(previous);
		block.setNextNode(next);
		if (previous != null) {
			previous.setNextNode(block);
		}
		if (next != null) {
			next.setPreviousNode(block);
		}
		block.setSession(this);
		if (notify) {
			onChildAdded(block);
		}
	}

}
