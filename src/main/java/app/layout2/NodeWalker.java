package app.layout2;

abstract class NodeWalker extends CompositeLayoutEntity {
	
	/**
	 * Walks earlier siblings from node, stopping before end. It returns true at the first inactive
	 * node, and false if end or the list start is reached.
	 */
	static boolean hasVisibleNodeBetween(LayoutEntity node, LayoutEntity end) {
		while (node!=null && node!=end) {
			if (!node.isActive()) {
				return true;
			}
			else {
				node=node.getPreviousSibling();
			}
		}

		return false;
	}

	boolean isSplittable() {
		return true;
	}

	/** The item this entity belongs to (whose lead item may select it); none unless one was set. */
	private ChartItem ownerItem;

	final ChartItem getOwnerItem() {
		return ownerItem;
	}

	/** The nearest of this entity and its ancestors whose node type has a bit of flag set. */
	final LayoutEntity findAncestor(int flag) {
		return getAncestorWithFlag(flag);
	}

	/** The space kept before the content along the line; none unless a subclass says so. */
	int getStartGap() {
		return 0;
	}

	/** The space kept after the content along the line; none unless a subclass says so. */
	int getEndGap() {
		return 0;
	}

	/** The space kept above the content; none unless a subclass says so. */
	int getTopOffset() {
		return 0;
	}

	/** The baseline, from the top; a box without lines of its own puts it at its bottom. */
	int getBaseline() {
		return getHeight();
	}

	/** The baseline of the box this one lays out, as used for alignment. */
	int getSourceBaseline() {
		return getBaseline();
	}

	/** The model node this entity lays out. */
	CellIterable getLayoutBlock() {
		return getBlock();
	}

	/** Detaches the children of a split entity from their model nodes; a whole entity keeps them. */
	void detachChildren() {
	}

	/**
	 * A container of type 8 is searched for a type-32 descendant. A leading inactive child is
	 * skipped when scanning forward. For a top-level container the scan never stops early, so node
	 * keeps the result from the last child visited.
	 */
	final LayoutRun findBoundaryNode(boolean fromEnd) {
		CompositeLayoutEntity node=(ChartItem)(fromEnd ? getLastChild() : getFirstChild());
		
		if (node!=null && node.getNodeType()==8) {
			Paragraph container=(Paragraph)node;
			GroupLayer child=(GroupLayer)container.getLastChild();
			
			if (!fromEnd) {
				child=(GroupLayer)container.getFirstChild();
				
				if (child!=null && child.isInactive()) {
					child=(GroupLayer)child.getNextSibling();
				}
			}

			// No child to scan: there is no line, and the container itself is no LayoutRun.
			if (child==null) {
				return null;
			}

			while (child!=null) {
				node=child;
				
				while (node!=null && !(node.getNodeType()==32)) {
					node=(CompositeLayoutEntity)(fromEnd ? node.getLastChild() : node.getFirstChild());
				}

				if (node==null || container.isTopLevel()) {
					child=(GroupLayer)(fromEnd ?
							child.getPreviousSibling() : child.getNextSibling());
					continue;
				}
				else {
					break;
				}
			}
		}

		return (LayoutRun)node;
	}

	final void setMarked(boolean marked) {
		flag=marked;
	}

	/**
	 * Starts from the last child. A matchable node is replaced by what findNextSibling returns.
	 */
	final LayoutEntity getFirstVisibleChild() {
		if (isEmpty()) {
			return null;
		}

		LayoutEntity node=getLastChild();

		if (TreeUtil.isMatchable(node)) {
			node=findNextSibling(node);
		}

		return node;
	}

	/** The layout mode DocumentLayout.removeSiblings acts on (2); nothing sets another, so 0. */
	private int mode;

	final int getMode() {
		return this.mode;
	}

	final boolean isMarked() {
		return flag;
	}

	/**
	 * node must not be null. Walks later siblings, jumping past a matchable node's wrapper, and
	 * returns null once it leaves this parent.
	 */
	final LayoutEntity findPrevSibling(LayoutEntity node) {
		if (node!=null) {
			node.getParent();
		}

		for (node=node.getNextSibling(); ; node=node.getNextSibling()) {
			if (node==null || node.getParent()!=this) {
				return null;
			}
			else if (TreeUtil.isMatchable(node)) {
				node=node.getWrapper().getLastNode();
			}
			else {
				return node;
			}
		}
	}

	/**
	 * node must not be null. This is the mirror of findPrevSibling, walking earlier siblings.
	 */
	final LayoutEntity findNextSibling(LayoutEntity node) {
		if (node!=null) {
			node.getParent();
		}

		for (node=node.getPreviousSibling(); ; node=node.getPreviousSibling()) {
			if (node==null || node.getParent()!=this) {
				return null;
			}
			else if (TreeUtil.isMatchable(node)) {
				node=node.getWrapper().getFirstNode();
			}
			else {
				return node;
			}
		}
	}

	final LayoutEntity getStartNode(LayoutEntity node) {
		if (isEmpty())
			return null;

		if (node==null)
			node=getFirstChild();
		
		if (TreeUtil.isMatchable(node))
			node=findPrevSibling(node);
		
		return node;
	}

	private boolean flag;
	
}
