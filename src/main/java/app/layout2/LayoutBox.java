package app.layout2;

/**
 * Holds a chain of LayoutNode5 entries placed from startPos, plus links to its first and last
 * child. Most queries cast the parent node to TextBlockNode, so a box is expected to sit inside
 * one.
 */
final class LayoutBox extends NodeChain {
	private boolean cachedValue;
	private boolean cacheValid = false;
	private boolean spanComputed = false;
	private boolean spanResult;
	private LayoutEntity firstChild;
	private LayoutEntity lastChild;
	private int endPos;
	private int startPos;
	private final LayoutCacheState boxState = new LayoutCacheState();

	/** The row's cached-layout state, set when its fragments are unlinked. */
	final LayoutCacheState getBoxState() {
		return this.boxState;
	}

	/**
	 * With useCache true, the result of shouldPack is computed once and then reused. With useCache false it is
	 * always recomputed, and the cache is left untouched.
	 */
	private boolean checkCached(boolean useCache) {
		if (useCache && cacheValid) {
			return cachedValue;
		} else {
			boolean h = PartScanner.shouldPack(this);
			if (useCache) {
				cachedValue = h;
				cacheValid = true;
			}

			return h;
		}
	}

	/**
	 * Walks the nodes from startPos, adding each start offset, and returns the node at which the
	 * running position reaches i. Example: startPos 0, offsets 2 and 3, i 5 gives the third node.
	 * With exact true the position must equal i. The result is null when the walk runs out of nodes or
	 * passes i.
	 */
	private LayoutNode5 findAt(int i, boolean exact) {
		int pos = this.startPos;
		CellIterable item = this.getFirst();
		LayoutNode5 node = (LayoutNode5) item;

		for (; pos < i && node != null; node = (LayoutNode5) item) {
			pos += node.getStartOffset();
			item = node.getNextNode();
		}

		boolean h = exact ? pos == i : pos <= i;
		if (!h) {
			node = null;
		}

		// The trailing end node is never returned as a match.
		if (node != null && node.isAtEnd()) {
			node = null;
		}
		return node;
	}

	/**
	 * Acts only when a next box exists. This box takes over that box's start and end positions
	 * before its children are cleared.
	 */
	@Override
	final void unlink() {
		if (this.getNextNode() != null) {
			LayoutBox box = (LayoutBox) this.getNextNode();
			this.startPos = box.startPos;
			this.endPos = box.endPos;
			super.unlink();
		}
	}

	/**
	 * Copies only the positions and properties. Children, links and the cached flags start fresh
	 * in the copy.
	 */
	@Override
	final CellIterable copyBox() {
		LayoutBox box = new LayoutBox();
		box.startPos = this.startPos;
		box.endPos = this.endPos;
		box.setProperties(this.getProperties());

		return box;
	}

	/**
	 * The row-end mark: the last span of the paragraph the row's end node (its last, content-less
	 * node) holds.
	 */
	final Span getSpan() {
		return ((ContainerBox) ((LayoutNode5) super.getLast()).getFirstCell()).getLastItem();
	}

	@Override
	final LayoutEntity getLastChild() {
		return this.lastChild;
	}

	final boolean isRowMode() {
		return ((TextBlockNode) this.getParentNode()).getTableProps2().isWrapped();
	}

	@Override
	final LayoutEntity getFirstChild() {
		return this.firstChild;
	}

	/**
	 * Memoized after the first call. A visible box is spanned. Otherwise only a non-root box under
	 * a spanned parent can be: either all of its nodes have position type 2 or 3, or some do and
	 * the root option is enabled.
	 */
	final boolean isSpanned() {
		if (!this.spanComputed) {
			if (((ViewSettings) super.getProperties()).isVisible()) {
				this.spanResult = true;
				this.spanComputed = true;
			} else {
				this.spanResult = false;
				this.spanComputed = true;
				if (getParentLayout() != null) {
					LayoutBox box = (LayoutBox) getParentLayout();
					if (box.isSpanned()) {
						boolean all = true;
						boolean any = false;
						LayoutNode5 node = (LayoutNode5) this.getFirst();

						// Stops at the end node, so the chain must end with one.
						for (; !node.isAtEnd(); node = (LayoutNode5) node.getNextNode()) {
							boolean positioned = node.getPositionType() == 3 || node.getPositionType() == 2;
							any |= positioned;
							all &= positioned;
						}

						// Some merged cells are enough when the layout lays table rows out compact.
						if (all || any && super.getRoot().getDocumentTarget().isCompact()) {
							this.spanResult = true;
							return this.spanResult;
						}
					}
				}
			}
		}

		return this.spanResult;
	}

	@Override
	final int getBoxType() {
		return 8;
	}

	/**
	 * Zero when there is no parent, or when the parent's table properties have no span.
	 */
	final int getOffset() {
		return (this.getParentNode() == null || !((TextBlockNode) this.getParentNode()).getTableProps2().hasIndex())
				? 0
				: ((TextBlockNode) this.getParentNode()).getTableProps2().getIndex();
	}

	/**
	 * Row mode reads startPos; any other mode reads endPos.
	 */
	final int getPosition() {
		return (((TextBlockNode) this.getParentNode()).getTableProps2().isWrapped()) ? this.startPos : this.endPos;
	}

	/**
	 * The first pass links each node to the nodes in neighbouring boxes that have the same
	 * cumulative start and the same offset. The second pass copies each chain head's settings to
	 * its followers.
	 */
	final void resolveLinks() {
		((TextBlockNode) this.getParentNode()).ensureColumnWidths();

		CellIterable item = this.getFirst();
		LayoutNode5 node = (LayoutNode5) item;
		LayoutBox box = null;
		LayoutNode5 match = null;

		int start;
		// link each node with the nodes at the same position in the neighbouring boxes
		while (node != null) {
			// The last node of the box is never linked.
			if ((LayoutNode5) node.getNextNode() == null) {
				node.setPreviousInMerge((LayoutNode5) null);
				node.setNextInMerge((LayoutNode5) null);
			} else {
				start = node.getCumulativeStart();
				LayoutNode5 head;

				// Climbs through previous boxes while the node is italic, to find the head of the
				// chain.
				for (head = node; ((TextProperties2) head.getProperties()).isItalic(); head = match) {
					box = (LayoutBox) ((LayoutBox) head.getParentNode()).getPrevious();
					if (box == null) {
						break;
					}

					match = box.findAt(start, true);
					if (match == null || node.getStartOffset() != match.getStartOffset()) {
						break;
					}
				}

				head.setPreviousInMerge((LayoutNode5) null);
				box = (LayoutBox) ((LayoutBox) head.getParentNode()).getNextNode();

				// Follows the next boxes for as long as each holds an italic node with the same
				// start and offset.
				while (box != null) {
					match = box.findAt(start, true);
					if (match == null || node.getStartOffset() != match.getStartOffset() || !((TextProperties2) match.getProperties()).isItalic()) {
						break;
					}

					head.setNextInMerge(match);
					match.setPreviousInMerge(head);
					box = (LayoutBox) box.getNextNode();
					head = match;
				}

				head.setNextInMerge((LayoutNode5) null);
			}

			item = node.getNextNode();
			node = (LayoutNode5) item;
		}

		// copy the settings of each chain's first node to the following nodes
		for (item = this.getFirst(), node = (LayoutNode5) item; node != null
				&& (LayoutNode5) node.getNextNode() != null; node = (LayoutNode5) node.getNextNode()) {
			// Only heads of position type 1 that are marked as link start pass on fill, line,
			// effects, wrap mode and anchor. Their followers also lose their stroke.
			if (node.getPositionType() == 1 && ((TextProperties2) node.getProperties()).isLinkStart()) {
				for (LayoutNode5 linked = node; linked != null; linked = linked.getNextInMerge()) {
					linked.clearLinks();
					if (linked.getPreviousInMerge() != null) {
						((TextProperties2) linked.getProperties()).setFill(((TextProperties2) node.getProperties()).getFill());
						((TextProperties2) linked.getProperties()).setLine(((TextProperties2) node.getProperties()).getLine());
						((TextProperties2) linked.getProperties()).setEffects(((TextProperties2) node.getProperties()).getEffects());
						((TextProperties2) linked.getProperties()).setWrapMode(((TextProperties2) node.getProperties()).getWrapMode());
						((TextProperties2) linked.getProperties()).setAnchor(((TextProperties2) node.getProperties()).getAnchor());
						((TextProperties2) linked.getProperties()).setStroke(null);
					}
				}
			}
		}

	}

	/** Marks the row for a new layout (see {@link #isDirty()}). */
	final void markDirty() {
		invalidate();
	}

	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity node) {
		this.getParentNode();
		node.getParentNode();
		if (8 == node.getNodeType()) {
			return ((TextBlockNode) this.getParentNode()).layoutNode(node);
		} else if (this.firstChild == null) {
			// With no children, a new Paragraph is created first, so a box is always returned.
			Paragraph part = new Paragraph();
			part.setSession(this);
			this.firstChild = part;
			this.lastChild = part;
			placePart(part);
			return (CompositeLayoutEntity) this.firstChild;
		} else if (this.firstChild == this.lastChild) {
			return (CompositeLayoutEntity) this.firstChild;
		} else {
			// The next sibling of the node in its part (wrapped nodes passed over), or null.
			LayoutEntity found = ((NodeWalker) node.getParentNode()).findPrevSibling(node);
			if (node.getNextNode() != null && found != null) {
				return found.getParent();
			} else {
				node.getParentNode().getParentNode();
				return (CompositeLayoutEntity) this.firstChild;
			}
		}
	}

	/**
	 * Links a new row part between the flow entities beside the row (the last part of the row
	 * before, else the last line or row part before the table; the first part of the row after,
	 * else the first one after the table) and places it with them, or, with neither laid out yet,
	 * in the story's column (layoutNode of a row part goes to the table's story).
	 */
	private void placePart(Paragraph part) {
		LayoutEntity left = getPrevious() != null ? getPrevious().getLastChild()
				: ChartItem.nodeForSide(getContainer().getPrevious(), false);
		LayoutEntity right = getNext() != null ? getNext().getFirstChild()
				: ChartItem.nodeForSide(getContainer().getNext(), true);
		part.setPreviousNode(left);
		part.setNextNode(right);
		if (left != null) {
			left.setNextNode(part);
		}
		if (right != null) {
			right.setPreviousNode(part);
		}
		CompositeLayoutEntity parent = left != null && left.getParent() != null ? left.getParent()
				: right != null && right.getParent() != null ? right.getParent() : layoutNode(part);
		parent.appendChild(part);
	}

	final int sumChildSizes() {
		int i = 0;

		for (LayoutEntity child = this.firstChild; child != null; child = child == this.lastChild ? null : child.getNextNode()) {
			i += child.getHeight();
		}

		return i;
	}

	final ViewSettings getStyle() {
		return (ViewSettings) super.getProperties();
	}

	/** The switches of the layout the row belongs to, as getContext gives them for an entity. */
	final SourceData getContext() {
		return getDocumentTarget();
	}

	/** True when the row may break across pages (w:cantSplit off; not a repeated header row). */
	final boolean canBreak() {
		return getStyle().isBlockKind();
	}

	/** True when any border slot of the row holds a border line. */
	final boolean hasBorders() {
		StyleSlots borders = getStyle().getBorders();
		for (int i = 0; i < 6; i++) {
			if (borders.getSlot(i).isSet()) {
				return true;
			}
		}
		return false;
	}

	final Paragraph lastAsBox() {
		return (Paragraph) this.lastChild;
	}

	@Override
	final void setLastChild(LayoutEntity p) {
		this.lastChild = p;
	}

	final Paragraph firstAsBox() {
		return (Paragraph) this.firstChild;
	}

	/** Same as {@link #firstAsBox()}: the first page part of the row. */
	final Paragraph getParagraph() {
		return firstAsBox();
	}

	/** True once the row has a page part. */
	final boolean hasParagraph() {
		return this.firstChild != null;
	}

	/** Same as {@link #getStyle()}. */
	final ViewSettings getViewSettings() {
		return getStyle();
	}

	/** True for the first row of its table. */
	final boolean isFirst() {
		return this.getPrevious() == null;
	}

	/** Grid columns skipped before the first cell (the start position). */
	final int getStartSpan() {
		return this.startPos;
	}

	/** Grid columns skipped after the last cell (the end position). */
	final int getEndSpan() {
		return this.endPos;
	}

	/**
	 * True only inside a parent whose table properties have a span and whose width source is of
	 * type two.
	 */
	final boolean isFilled() {
		if (this.getParentNode() == null) {
			return false;
		} else {
			return ((TextBlockNode) this.getParentNode()).getTableProps2().hasIndex()
					&& ValueState.isTypeTwo(((TextBlockNode) this.getParentNode()).getWidthSource());
		}
	}

	final boolean hasOffset() {
		return this.getParentNode() != null && ((TextBlockNode) this.getParentNode()).getTableProps2().hasIndex();
	}

	/**
	 * In row mode, types 0 and 2 are swapped. Outside row mode they stay the same. Other types are
	 * always returned as they are.
	 */
	final int getOverflowMode() {
		switch (((ViewSettings) super.getProperties()).getOverflowType()) {
			case 0:
				return (((TextBlockNode) this.getParentNode()).getTableProps2().isWrapped()) ? 2 : 0;
			case 2:
				return (!((TextBlockNode) this.getParentNode()).getTableProps2().isWrapped()) ? 2 : 0;
			default:
				return ((ViewSettings) super.getProperties()).getOverflowType();
		}
	}

	final int getEndPos() {
		return this.endPos;
	}

	final int getStartPos() {
		return this.startPos;
	}

	final boolean isCachedOff() {
		return this.checkCached(false);
	}

	final boolean isCachedOn() {
		return this.checkCached(true);
	}

	final LayoutNode5 findStartAt(int i) {
		return this.findAt(i, true);
	}

	final LayoutNode5 findEndAt(int i) {
		return this.findAt(i, false);
	}

	final void setEndPos(int i) {
		this.endPos = i;
	}

	final void setStartPos(int i) {
		this.startPos = i;
	}

	@Override
	final void setFirstChild(LayoutEntity p) {
		this.firstChild = p;
	}

	@Override
	final TextBlockNode getContainer() {
		return (TextBlockNode) this.getParentNode();
	}

	/** The last cell of the row. */
	final LayoutNode5 getLastNode() {
		return (LayoutNode5) this.getLast();
	}

	/** Same as {@link #getContainer()}: the table of the row. */
	final TextBlockNode getOwner() {
		return getContainer();
	}

	/** Same as {@link #getContainer()}. */
	final TextBlockNode getTextBlock() {
		return getContainer();
	}

	/** Same as {@link #getContainer()}. */
	final TextBlockNode getTextBlockNode() {
		return getContainer();
	}

	/** True when the row's width is exact (size mode 1 of its view settings). */
	final boolean isWidthFixed() {
		return getStyle().getSizeMode() == 1;
	}

	/** True when the row's height follows its content (height rule auto: size mode 2). */
	final boolean isAutoSized() {
		return getStyle().getSizeMode() == 2;
	}

	/** True when the row's table runs right to left, so its parts are placed mirrored. */
	final boolean isLeading() {
		return getContainer().isRightToLeft();
	}

	/** Grid columns left empty after the row's last cell (see LayoutMath.computeMinIndent). */
	final int getIndentLevel() {
		return getEndSpan();
	}

	/** The grid column the row's first cell starts in. */
	final int getColumnIndex() {
		return getStartSpan();
	}

	/** The padding the row's view settings keep before its cells. */
	final int getStartPadding() {
		return getStyle().getPadding();
	}

	/** True when the row's view settings keep a padding before its cells (see getStartPadding). */
	final boolean hasPadding() {
		return getStartPadding() != 0;
	}

	/** Makes sure the table's column widths are known before the row is measured. */
	final void ensureMeasured() {
		getContainer().ensureColumnWidths();
	}

	/** The next row of the table, or null for the last row. */
	final LayoutBox getNextBox() {
		return (LayoutBox) getNext();
	}

	/** Same as {@link #getNextBox()}. */
	final LayoutBox getNextLine() {
		return getNextBox();
	}

	/** Same as {@link #isFirst()}. */
	final boolean isFirstLine() {
		return isFirst();
	}

	/** Same as {@link #getContainer()}: the table of the row. */
	final TextBlockNode getElement() {
		return getContainer();
	}

	/** Same as {@link #getContainer()}. */
	final TextBlockNode getOwnerBlock() {
		return getContainer();
	}

	/** The row of the enclosing table, for a row of a nested table (see getParentLayout). */
	final CellIterable getParentBox() {
		return getParentLayout();
	}

	/** The first page part of the row. */
	final LayoutEntity getFirstLayout() {
		return this.firstChild;
	}

	/** The last page part of the row. */
	final LayoutEntity getLastLayout() {
		return this.lastChild;
	}

	/** True for a row without cells: it holds only its end node. */
	final boolean isEmptyRow() {
		return ((LayoutNode5) getFirst()).isAtEnd();
	}

	/** The last real cell of the row. */
	final LayoutNode5 getLastLeaf() {
		return ((LayoutNode5) getLast()).getLastLeaf();
	}

	/** True when a cell of the row is linked to a cell of another row by a vertical merge. */
	final boolean isLinked() {
		for (LayoutNode5 cell = (LayoutNode5) getFirst(); cell != null && !cell.isAtEnd(); cell = (LayoutNode5) cell.getNext()) {
			if (cell.getPreviousInMerge() != null || cell.getNextInMerge() != null) {
				return true;
			}
		}
		return false;
	}

	/** The grid columns skipped before the row's first cell: the key of its leading grid entry. */
	final int findPrevInRow() {
		return this.startPos;
	}

	/** The grid columns left after the row's last cell: the key of its trailing grid entry. */
	final int findNextInRow() {
		return this.endPos;
	}

	/** True while a change to the row waits for layout (see markDirty). */
	final boolean hasPendingUpdate() {
		return isDirty();
	}

	/**
	 * Undoes resolveLinks for this row: each cell leaves its vertical merge chain, so the next
	 * resolveLinks links it afresh.
	 */
	final void resetLinks() {
		for (LayoutNode5 cell = (LayoutNode5) getFirst(); cell != null; cell = (LayoutNode5) cell.getNext()) {
			if (cell.getPreviousInMerge() != null) {
				cell.getPreviousInMerge().setNextInMerge(null);
			}
			if (cell.getNextInMerge() != null) {
				cell.getNextInMerge().setPreviousInMerge(null);
			}
			cell.setPreviousInMerge(null);
			cell.setNextInMerge(null);
		}
	}

	/** True when the table keeps a cell spacing, so its cells stand apart from each other. */
	final boolean isJustified() {
		return getContainer().getTableProps2().getCellSpacing() != 0;
	}
}
