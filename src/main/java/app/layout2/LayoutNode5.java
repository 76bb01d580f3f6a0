package app.layout2;

/**
 * A table cell in the document tree: node type 16, the child of a row (LayoutBox, type 8) of a
 * table (TextBlockNode, type 4). The cells of a row end with an end node that holds no content.
 * Vertically merged cells are chained through their previous and next siblings (see
 * LayoutBox.resolveLinks); the first and last child are the cell's layout fragments.
 */
class LayoutNode5 extends NodeChain {
	/** The cell's cached-layout state, copied from its row when the row's fragments are unlinked. */
	final LayoutCacheState getLineState() {
		return this.lineState;
	}

	private LayoutEntity firstChild;
	private LayoutEntity lastChild;
	private LayoutNode5 previousSibling;
	private LayoutNode5 nextSibling;
	private final LayoutCacheState lineState = new LayoutCacheState();
	/** Number of grid columns the cell spans. */
	private int startOffset = 1;
	private int positionType;
	private int wrapMode;
	private int rowCount;
	private int cachedWidth = Integer.MIN_VALUE;
	private int metricsTop;
	private int borderMode;
	private int trailingPadding;
	private int intrinsicWidth;
	private boolean fixedWidth;
	private boolean pinned;
	private boolean autoSized;
	private boolean inactive;
	private Object override;
	private int metricsBottom;
	private int trailingSpace;
	private int advance;

	/** Return the node type for a cell. */
	final int getBoxType() {
		return 16;
	}

	@Override
	final LayoutEntity getFirstChild() {
		return this.firstChild;
	}

	@Override
	final LayoutEntity getLastChild() {
		return this.lastChild;
	}

	@Override
	final void setFirstChild(LayoutEntity p) {
		this.firstChild = p;
	}

	@Override
	final void setLastChild(LayoutEntity p) {
		this.lastChild = p;
	}

	/** The first layout fragment of the cell: a cell part (node type 16). */
	final GroupLayer getFirstContainer() {
		return (GroupLayer) this.firstChild;
	}

	/** The last layout fragment of the cell. */
	final GroupLayer getLastContainer() {
		return (GroupLayer) this.lastChild;
	}

	/** The row that holds the cell. */
	final LayoutBox getBox() {
		return (LayoutBox) this.getParentNode();
	}

	/** Same as {@link #getBox()}. */
	final LayoutBox getLayoutBox() {
		return getBox();
	}

	/** Same as {@link #getBox()}. */
	final LayoutBox getParentRow() {
		return getBox();
	}

	/** Same as {@link #getBox()}. */
	final LayoutBox getOwner() {
		return getBox();
	}

	/** The cell's own formatting. */
	final TextProperties2 getTextProperties() {
		return (TextProperties2) this.getProperties();
	}

	/** Same as {@link #getTextProperties()}. */
	final TextProperties2 getProps() {
		return getTextProperties();
	}

	/** Same as {@link #getTextProperties()}. */
	final TextProperties2 getTextProps() {
		return getTextProperties();
	}

	/** The cell above in a vertical merge, or null. */
	final LayoutNode5 getPreviousInMerge() {
		return this.previousSibling;
	}

	/** The cell below in a vertical merge, or null. */
	final LayoutNode5 getNextInMerge() {
		return this.nextSibling;
	}

	final void setPreviousInMerge(LayoutNode5 node) {
		this.previousSibling = node;
	}

	final void setNextInMerge(LayoutNode5 node) {
		this.nextSibling = node;
	}

	/** The top cell of this cell's vertical merge. */
	final LayoutNode5 getFirstSibling() {
		LayoutNode5 node = this;
		while (node.previousSibling != null) {
			node = node.previousSibling;
		}
		return node;
	}

	/** The bottom cell of this cell's vertical merge. */
	final LayoutNode5 getLastSibling() {
		LayoutNode5 node = this;
		while (node.nextSibling != null) {
			node = node.nextSibling;
		}
		return node;
	}

	/** True when the cell's content was laid out in more than one fragment (it breaks across pages). */
	final boolean isSplit() {
		return this.firstChild != null && this.firstChild != this.lastChild;
	}

	/** Forgets the layout fragments, so the cell is laid out again. */
	final void clearLinks() {
		this.firstChild = null;
		this.lastChild = null;
	}

	/** Number of grid columns the cell spans. */
	final int getStartOffset() {
		return this.startOffset;
	}

	final void setStartOffset(int span) {
		this.startOffset = span;
	}

	/**
	 * The grid column the cell starts at: the row's start position plus the spans of the cells
	 * before it.
	 */
	final int getCumulativeStart() {
		LayoutBox row = getBox();
		int pos = row.getStartPos();
		for (CellIterable item = row.getFirst(); item != null && item != this; item = item.getNextNode()) {
			pos += ((LayoutNode5) item).getStartOffset();
		}
		return pos;
	}

	/** True for the end node that closes the row. */
	final boolean isAtEnd() {
		return this.getNextNode() == null;
	}

	/** Same as {@link #isAtEnd()}: the end node holds no content and is passed over. */
	final boolean isSpacer() {
		return isAtEnd();
	}

	/** Same as {@link #isAtEnd()}. */
	final boolean isSkipped() {
		return isAtEnd();
	}

	/** The cell before this one in the row, or null for the first cell. */
	final CellIterable getPeerNode() {
		return this.getPreviousNode();
	}

	/** True for the first cell of the row. */
	final boolean isLeadingEdge() {
		return this.getPreviousNode() == null;
	}

	/** True for the last cell of the row, the one before the end node. */
	final boolean isTrailingEdge() {
		return !isAtEnd() && ((LayoutNode5) this.getNextNode()).isAtEnd();
	}

	/** True when the table is laid out right to left. */
	final boolean isRightToLeft() {
		return getBox().getContainer().isRightToLeft();
	}

	/** Orientation codes 1, 3 and 5 turn the text by 90 degrees. */
	final boolean isVerticalText() {
		switch (getTextProperties().getBorderWidth()) {
			case 1:
			case 3:
			case 5:
				return true;
			default:
				return false;
		}
	}

	final boolean isHidden() {
		return getTextProperties().isHidden();
	}

	/** True when the cell holds at least one child node. */
	final boolean hasContent() {
		return !this.isRoot();
	}

	/** Marks the row for a new layout. */
	final void refreshLayout() {
		getBox().markDirty();
	}

	/** Forgets the cached width. */
	final void invalidateMetrics() {
		this.cachedWidth = Integer.MIN_VALUE;
	}

	final int getCachedWidth() {
		return this.cachedWidth != Integer.MIN_VALUE ? this.cachedWidth : LayoutMath3.sumCellValues(this);
	}

	final void setCachedWidth(int width) {
		this.cachedWidth = width;
	}

	final int getPositionType() {
		return this.positionType;
	}

	final void setPositionType(int type) {
		this.positionType = type;
	}

	final int getWrapMode() {
		return this.wrapMode;
	}

	final void setWrapMode(int mode) {
		this.wrapMode = mode;
	}

	/** Number of text rows measured for the cell (line height / 50). */
	final int getRowCount() {
		return this.rowCount;
	}

	final void setRowCount(int count) {
		this.rowCount = count;
	}

	final int getMetricsTop() {
		return this.metricsTop;
	}

	final void setMetricsTop(int top) {
		this.metricsTop = top;
	}

	final int getBorderMode() {
		return this.borderMode;
	}

	final void setBorderMode(int mode) {
		this.borderMode = mode;
	}

	final int getTrailingPadding() {
		return this.trailingPadding;
	}

	final void setTrailingPadding(int padding) {
		this.trailingPadding = padding;
	}

	final int getIntrinsicWidth() {
		return this.intrinsicWidth;
	}

	final void setIntrinsicWidth(int width) {
		this.intrinsicWidth = width;
	}

	final boolean isFixedWidth() {
		return this.fixedWidth;
	}

	final void setFixedWidth(boolean fixed) {
		this.fixedWidth = fixed;
	}

	final boolean isPinned() {
		return this.pinned;
	}

	final void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	final boolean isAutoSized() {
		return this.autoSized;
	}

	final void setAutoSized(boolean autoSized) {
		this.autoSized = autoSized;
	}

	final boolean isInactive() {
		return this.inactive;
	}

	final void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	/** A width set from outside that replaces the computed one, or null. */
	final Object getOverride() {
		return this.override;
	}

	final void setOverride(Object override) {
		this.override = override;
	}

	/** Same as {@link #getFirstContainer()}. */
	final GroupLayer getFirstLayer() {
		return getFirstContainer();
	}

	/** Same as {@link #getFirstContainer()}. */
	final GroupLayer getFirstBlock() {
		return getFirstContainer();
	}

	/** Same as {@link #getLastContainer()}. */
	final GroupLayer getLastBlock() {
		return getLastContainer();
	}

	/** The cell's first layout fragment (see {@link #getFirstContainer()}). */
	final LayoutEntity getFirstItem() {
		return this.firstChild;
	}

	/** The first model child of the cell (its first paragraph or table). */
	final CellIterable getFirstCell() {
		return getFirst();
	}

	/** Same as {@link #getFirstSibling()}: the cell that starts the vertical merge. */
	final LayoutNode5 getContainerNode() {
		return getFirstSibling();
	}

	/** Same as {@link #getNextInMerge()}. */
	final LayoutNode5 getNextContainer() {
		return getNextInMerge();
	}

	/** Same as {@link #getPreviousInMerge()}. */
	final LayoutNode5 getPreviousContainer() {
		return getPreviousInMerge();
	}

	/** The cell above in a vertical merge, which this cell continues; null for a merge start. */
	final LayoutNode5 getLinkSource() {
		return getPreviousInMerge();
	}

	/** The cell that starts this cell's vertical merge. */
	final LayoutNode5 getLinkTarget() {
		return getFirstSibling();
	}

	/** True for a cell that starts its vertical merge (or is not merged). */
	final boolean isPrimary() {
		return getPreviousInMerge() == null;
	}

	/** The last real cell of a row, for the row's end node: the node before it. */
	final LayoutNode5 getLastLeaf() {
		return isAtEnd() ? (LayoutNode5) getPreviousNode() : this;
	}

	/** Same as {@link #invalidateMetrics()}. */
	final void resetCachedExtent() {
		invalidateMetrics();
	}

	/** Forgets the measured metrics and the cached width. */
	final void clearMetrics() {
		this.metricsTop = 0;
		this.metricsBottom = 0;
		invalidateMetrics();
	}

	final int getMetricsBottom() {
		return this.metricsBottom;
	}

	final void setMetricsBottom(int bottom) {
		this.metricsBottom = bottom;
	}

	/** The space kept before the cell content (NodeLayout sets it from the length style). */
	final int getTrailingSpace() {
		return this.trailingSpace;
	}

	final void setTrailingSpace(int space) {
		this.trailingSpace = space;
	}

	/** The advance set with the length style (see NodeLayout.applyLength). */
	final int getAdvance() {
		return this.advance;
	}

	final void setAdvance(int advance) {
		this.advance = advance;
	}

	/** The space kept after the cell content: the advance. */
	final int getLeadingSpace() {
		return this.advance;
	}

	/** True for a cell that takes part in a vertical merge (it has a cell above or below). */
	final boolean isAnchored() {
		return getPreviousInMerge() != null || getNextInMerge() != null;
	}

	/**
	 * The next part of root's row part, made as a copy of that part and inserted after it (the
	 * part the split line's remainder moves into).
	 */
	final Paragraph createFragment(GroupLayer root) {
		return (Paragraph) ((Paragraph) root.getParent()).copyAndInsert();
	}

	/**
	 * The cell part that takes the cell's lines. The first line makes it: a cell part (GroupLayer,
	 * node type 16) placed into the row's part, which the row makes and places on first use. The
	 * flow links of a cell part join the cell's own parts (GroupLayer.getNextFragment); the cells
	 * of a row part are siblings through the model (GroupLayer.getNextSibling).
	 */
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity node) {
		if (this.firstChild == null) {
			GroupLayer part = new GroupLayer();
			part.setSession(this);
			this.firstChild = part;
			this.lastChild = part;
			getParentNode().layoutNode(part).appendChild(part);
		}
		return (CompositeLayoutEntity) this.firstChild;
	}

	/**
	 * The next cell of the row, made when this cell ends (NodeLayout.cleanupOrphans): a cell with
	 * the same formatting and no children or links; its own end sets its spans (applyLength).
	 */
	@Override
	final CellIterable copyBox() {
		LayoutNode5 copy = new LayoutNode5();
		copy.setProperties(this.getProperties());
		return copy;
	}

	/** True for a cell with a position type set (see getPositionType). */
	final boolean isPositioned() {
		return getPositionType() != 0;
	}
}
