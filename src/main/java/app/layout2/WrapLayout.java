package app.layout2;

class WrapLayout extends app.layout2.LayoutBox2
{
	/**
	 * Computed once when the class loads and returned by getIntrinsicWidth for every instance.
	 */
	private static int defaultGap = app.core.CoordinateCodec.toTwips(17.999D);
	static int halfLineGap;
	static int quarterLineGap;
	private app.layout2.LayoutSpan textCache;

	/**
	 * A null first or last node falls back to the block's first or last leaf.
	 */
	private WrapLayout(app.layout2.TextBlockNode block, app.layout2.LayoutNode5 first, app.layout2.LayoutNode5 last)
	{
		super(block, block.getTableProps2().getStyles(), defaultLeading(block, first).getTarget(), defaultTrailing(block, last).getTarget());
		markPending();
	}

	/**
	 * The distances kept from the text above and below the table (keys 4220 and 4280), with the
	 * vertical anchor (key 4160) as the rule.
	 */
	final WrapSpacing getSpacing()
	{
		app.layout2.ParagraphFormat3 style = this.getStyle();
		return new WrapSpacing(style.getAlignment(), style.getLineSpacing(), style.getKeepNext());
	}

	/**
	 * The distances kept from the text left and right of the table (keys 4210 and 4270), with
	 * the horizontal position rule (key 4180) as the rule.
	 */
	final WrapSpacing getInsets()
	{
		app.layout2.ParagraphFormat3 style = this.getStyle();
		return new WrapSpacing(style.getLineRule(), style.getSpaceAfter(), style.getTabStop());
	}

	/** Same as {@link #getStart()}: the node the wrap begins at. */
	final app.layout2.LayoutEntity getCurrentNode()
	{
		return this.getStart();
	}

	/** Same as {@link #getNode()}: the node the wrap ends at. */
	final app.layout2.LayoutEntity getEndNode()
	{
		return this.getNode();
	}

	/** Drops the cached shapes, so the bounds are measured again from the current nodes. */
	final void refreshCurrentBounds()
	{
		this.invalidate();
	}

	/** The table moved: its shapes are dropped and the wrap is laid out again. */
	final void update()
	{
		this.invalidate();
		this.markPending();
	}

	/** True when the wrap no longer belongs to its owner's chain (see isDisposed). */
	final boolean isHidden()
	{
		return this.isDisposed();
	}

	/**
	 * Adds half the first cell's side-1 border, clamped at 0, to the widest overrun past size across
	 * the following lines. Example: size=100, border 10 gives 5; a line with left 80, width 40 and
	 * border 4 overruns by 22, so the result is 127.
	 */
	private int computeChildOverhang(int size)
	{
		// The cells' borders are the side slots of their cell properties (TextProperties2); a
		// cell's left and width come from the grid columns it starts at and spans.
		app.layout2.LayoutBox row = (app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent();
		app.layout2.TextBlockNode table = (app.layout2.TextBlockNode)row.getParent();
		app.layout2.LayoutNode5 firstCell = (app.layout2.LayoutNode5)((app.layout2.LayoutBox)table.getFirst()).getFirst();
		int halfLeftBorder = ((app.layout2.TextProperties2)firstCell.getProperties()).getFontSettings().getSlot(1).getRawValue() / 2;
		int overrun = 0;
		halfLeftBorder = Math.max(0, halfLeftBorder);
		int[] columns = table.resolveColumnWidths();
		for (app.layout2.LayoutBox line = row; line != null; line = (app.layout2.LayoutBox)line.getNext())
		{
			app.layout2.LayoutNode5 lastCell = (app.layout2.LayoutNode5)line.getLast();
			app.layout2.TextProperties2 style = (app.layout2.TextProperties2)lastCell.getProperties();
			int halfRightBorder = style.getFontSettings().getSlot(2).getRawValue() / 2;
			int start = lastCell.getCumulativeStart();
			int left = sumColumns(columns, 0, start);
			int width = sumColumns(columns, start, start + lastCell.getStartOffset());
			overrun = Math.max(overrun, left + width + halfRightBorder - size);
		}
		return size + halfLeftBorder + overrun;
	}

	/** The widths of the grid columns from start (inclusive) to end (exclusive) added up. */
	private static int sumColumns(int[] columns, int start, int end)
	{
		int sum = 0;
		for (int c = Math.max(0, start); columns != null && c < Math.min(end, columns.length); c++)
		{
			sum += columns[c];
		}
		return sum;
	}

	/**
	 * Boxes in a container pass height through. In the reversed wrap-mode-2 case, a negative shift is applied
	 * only when the owner is empty and this is not a continuation.
	 */
	private int computeLeadingHeight(int height)
	{
		if (this.isInContainer())
		{
			return height;
		}
		int basePosition;
		int position;
		if (this.isFloating())
		{
			basePosition = this.getNaturalHeight();
			if (this.getStyle().getWrapMode() == 2 && this.isStretchable())
			{
				if (((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
				{
					int appliedShift = 0;
					int shift = this.getStyle().getLeftIndent();
					if (this.getStyle().getLeftIndent() < 0)
					{
						if (this.getStart().getParent().getNodeType() == 2)
						{
							((app.layout2.BlockNode2)this.getStart().getParent()).getParent();
						}
						if (this.getStart().getParent().isEmpty() && !this.isContinuation())
						{
							appliedShift = shift;
						}
					}
					else
					{
						appliedShift = shift;
					}
					position = appliedShift + basePosition;
				}
				else
				{
					// Clamped so that a negative shift never gives a negative width.
					position = Math.max(this.getStyle().getLeftIndent() + basePosition, 0);
				}
			}
			else
			{
				position = basePosition;
			}
		}
		else
		{
			basePosition = ((app.layout2.BlockBox)this.getStart()).computeRightLimit(false);
			app.layout2.LayoutNode5 node = (app.layout2.LayoutNode5)this.getStart().getModel();
			if (node.isLeadingEdge())
			{
				basePosition += ((app.layout2.TextBlockNode)((app.layout2.LayoutBox)node.getParent()).getParent()).getIndent();
			}
			position = basePosition;
		}
		return this.resolveHeight(height, basePosition, position);
	}

	private int computeShapeY(int height)
	{
		// Runs first for its effect on the flag and owners. On the non-floating paths its return
		// value is not used.
		height = this.computeLeadingHeight(height);
		if (this.isFloating())
		{
			int y = this.computeBaseline(height);
			if (!this.isInContainer() && ((app.layout2.TextBlockNode)this.getSource()).isRightToLeft()
				&& this.getStyle().getWrapMode() != 2)
			{
				// The result is discarded; the call is made only for its effect on the flag and
				// owners.
				this.resolveHeight(height, this.getNaturalHeight(), y);
			}
			return y;
		}
		if (this.getStart().getNodeType() == 1)
		{
			return ((app.layout2.BlockBox)this.getStart()).computeRightLimit(false);
		}
		return this.getStart().getX();
	}

	private int computeStartOffset(int size)
	{
		int start;
		if (this.isInContainer())
		{
			start = this.computeSeparatorStart(size);
		}
		else
		{
			start = this.adjustPosition2(this.resolveStart(size, 0), size);
		}
		return start + this.getInnerMargin();
	}

	private void applyLayoutOffset(int i)
	{
		this.isInContainer();
		if (this.isRoot())
		{
			return;
		}
		// Root layouts never change the flag here.
		this.setTrimmed(this.needsExtraSpace(i));
	}

	private static void clearSubtreeLists(app.layout2.LayoutEntity node)
	{
		// A null or non-matching node is a no-op, so advanceToFit may pass a missing next node.
		// The last container is not cleared.
		// Matching: an entity in a block whose model is a table cell (LayoutNode5).
		if (node != null && node.getModel() instanceof app.layout2.LayoutNode5 && node.getParent() instanceof app.layout2.BlockNode2)
		{
			app.layout2.GroupLayer container = ((app.layout2.LayoutNode5)node.getModel()).getFirstContainer();
			while (container != null && !container.isLastChild())
			{
				// The container's two float lists (primary = left items, secondary = right items).
				app.layout2.FloatSurface left = container.getOrCreatePrimaryList(false);
				app.layout2.FloatSurface right = container.getOrCreateSecondaryList(false);
				if (left != null) left.clear();
				if (right != null) right.clear();
				container = app.core.TypeCast.asType(container.getNextSibling(), app.layout2.GroupLayer.class);
			}
		}
	}

	static app.layout2.WrapLayout fromNode(app.layout2.LayoutEntity node)
	{
		// Nodes that contain a break get no layout.
		if (app.layout2.NodeFilters.indexOfBreak(node) >= 0)
		{
			return null;
		}
		// Only table content has a wrap layout: a plain line's model is its paragraph box.
		if (!(node.getModel() instanceof app.layout2.LayoutNode5))
		{
			return null;
		}
		app.layout2.LayoutNode5 first = (app.layout2.LayoutNode5)node.getModel();
		// The span ends at the owner's last node if that node is in the same block, and at the
		// block's last leaf otherwise.
		app.layout2.LayoutNode5 last = (app.layout2.LayoutNode5)(
			(app.layout2.TextBlockNode)((app.layout2.LayoutBox)first.getParent()).getParent() == first.getOwner().getLastNode().getParent().getParent()
				? first.getOwner().getLastNode()
				: ((app.layout2.LayoutBox)((app.layout2.TextBlockNode)((app.layout2.LayoutBox)first.getParent()).getParent()).getLast()).getLast());
		app.layout2.TextBlockNode block = (app.layout2.TextBlockNode)((app.layout2.LayoutBox)first.getParent()).getParent();
		return new WrapLayout(block, first, last);
	}

	private void updateWrapFlag(app.layout2.Shape4 shape)
	{
		this.isInContainer();
		if (this.isRoot())
		{
			return;
		}
		if (!this.isLastOf())
		{
			return;
		}
		app.layout2.LayoutNode5 node = (app.layout2.LayoutNode5)this.getStart().getModel();
		if (!node.isAnchored())
		{
			return;
		}
		if (node.isSplit())
		{
			return;
		}
		app.layout2.BlockBox blockBox = (app.layout2.BlockBox)this.getStart();
		// Only the last, anchored, unsplit layout is flagged, and only when the shape's bottom
		// passes the block limit.
		this.setTrimmed(!(shape.getBottom() <= blockBox.computeLeftLimit(false)));
	}

	/** The base rule of the box: whether visible content lies between its owner and end node. */
	private boolean isContinuation()
	{
		return super.isLastOf();
	}

	/** The start of a table inside a container: placed by its float and only adjusted there. */
	private int computeSeparatorStart(int size)
	{
		return this.computeVertical(size, 0);
	}

	/** The start of the table by its float (start, centre, end) or its left indent. */
	private int resolveStart(int size, int shift)
	{
		return this.computeTop(size, shift);
	}

	/** Keeps the start at least at the given minimum (the hanging indent of the first cell). */
	private int alignStart(int value, int minimum)
	{
		return this.atLeast(value, minimum);
	}

	/** The wrap ends at the node: the rows after it get a layout of their own. */
	private void clearOwner(app.layout2.LayoutEntity node)
	{
		this.setEndNode(node);
	}

	/** Same as {@link #clearOwner(LayoutEntity)} for a cell node, through the entity it lays out. */
	private void clearOwner(app.layout2.CellIterable node)
	{
		this.setEndNode(node.getTarget());
	}

	private int adjustPosition2(int position, int size)
	{
		this.isInContainer();
		app.layout2.AxisOffsetCalc spacing = this.getSpacingCache();
		int start = position + spacing.getOffset();
		// In compact tables the hanging indent is ignored.
		int hangingIndent = ((app.layout2.TextBlockNode)this.getSource()).getTableProps2().isCompact() ? 0 : -spacing.getPrimaryOffset();
		int minimum = size - spacing.getSecondaryOffset();
		if (this.getStyle().getLineRule() == 3)
		{
			start = app.layout2.LayoutBox2.constrain(start, minimum, this.getAvailableWidth());
		}
		else if (this.getStyle().getLineRule() == 1 || this.getStyle().getLineRule() == 0)
		{
			start = this.alignStart(start, hangingIndent);
		}
		return start;
	}

	private boolean canFitOnLine(int spaceLeft, int baseSpaceLeft)
	{
		app.layout2.TextBlockNode node = (app.layout2.TextBlockNode)this.getStart().getModel();
		// A cell whose text runs bottom to top (btLr) never fits on the line.
		if (node.getFormat().isBottomToTop())
		{
			return false;
		}
		app.layout2.ViewSettings s = ((app.layout2.LayoutBox)node.getParent()).getViewSettings();
		// A style of type 2 adds no width requirement.
		int sizeRequirement = s.getSizeMode() == 2 ? 0 : s.getSize();
		int requiredWidth = Math.max(node.getMinWidth(), sizeRequirement);
		boolean flag = baseSpaceLeft >= node.getLineBoxHeight();
		boolean flag2 = requiredWidth > spaceLeft;
		// True when the layout is stretchable or its node is the end node.
		boolean flag3 = !(!this.isStretchable() && this.getStart() != this.getNode());
		return flag && flag2 && flag3;
	}

	private static app.layout2.LayoutNode5 defaultTrailing(app.layout2.TextBlockNode block, app.layout2.LayoutNode5 node)
	{
		if (node == null)
		{
			node = (app.layout2.LayoutNode5)((app.layout2.LayoutBox)block.getLast()).getLast();
		}
		return node;
	}

	private static app.layout2.LayoutNode5 defaultLeading(app.layout2.TextBlockNode block,
		app.layout2.LayoutNode5 node)
	{
		if (node == null)
		{
			node = (app.layout2.LayoutNode5)((app.layout2.LayoutBox)block.getFirst()).getFirst();
		}
		return node;
	}

	private app.layout2.LayoutSpan getTextCache()
	{
		if (textCache == null)
		{
			// Created lazily; reset() drops it so it is rebuilt with the current placement.
			textCache = new app.layout2.LayoutSpan(this, getEffectiveFloat());
		}
		return textCache;
	}

	/**
	 * Stored on the parent block, so every layout in that block shares it, and reset() does not
	 * clear it.
	 */
	private app.layout2.AxisOffsetCalc getSpacingCache()
	{
		if (((app.layout2.TextBlockNode)this.getSource()).getTableProps() == null)
		{
			((app.layout2.TextBlockNode)this.getSource())
				.setTableProps(new app.layout2.AxisOffsetCalc(this, getEffectiveFloat()));
		}
		return ((app.layout2.TextBlockNode)this.getSource()).getTableProps();
	}

	private int getInnerMargin()
	{
		if (((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
		{
			return 0;
		}
		if (((app.layout2.TextBlockNode)this.getSource()).getTableProps2().isCompact())
		{
			return 0;
		}
		int i = ((app.layout2.TextBlockNode)this.getSource()).getTableProps2().getGap();
		// Placement 2 halves the gap (360 becomes 180), placement 3 removes it, and any other
		// placement keeps it whole.
		switch (getEffectiveFloat())
		{
		case 2:
			i /= 2;
			break;
		case 3:
			i = 0;
			break;
		}
		return i;
	}

	private boolean isFloating()
	{
		return ((app.layout2.LayoutNode5)this.getStart().getModel()).isAnchored();
	}

	private boolean hasNoContent()
	{
		this.isInContainer();
		// False only when both the node and its owner are empty.
		return !(((app.layout2.CompositeLayoutEntity)this.getStart()).isEmpty() && this.getStart().getParent().isEmpty());
	}

	private boolean isAnchoredFirst()
	{
		return ((app.layout2.TextBlockNode)this.getSource()).getBlockFormat().getAlignment() == 1;
	}

	private int resolveHeight(int height, int basePosition, int position)
	{
		if (this.isInContainer())
		{
			return height;
		}
		if (!this.isLastOf())
		{
			return height;
		}
		app.layout2.BlockBox blockBox = (app.layout2.BlockBox)this.getStart();
		boolean flag = this.isStretchable();
		boolean flag2 = this.isFloating();
		// Floating layouts outside wrap mode 2 that cannot stretch are measured against the block
		// bottom instead of its limit.
		boolean flag3 = flag2 && this.getStyle().getWrapMode() != 2;
		int limit;
		if (!flag && flag3)
		{
			limit = blockBox.getBottom();
		}
		else
		{
			limit = blockBox.computeLeftLimit(false);
		}
		// Space left below position and basePosition. Example: with a limit of 1000 and position=900, spaceLeft is 100.
		int spaceLeft = limit - position;
		int baseSpaceLeft = limit - basePosition;
		if (this.canFitOnLine(spaceLeft, baseSpaceLeft))
		{
			this.clearOwner(this.getStart());
		}
		else
		{
			boolean flag4;
			if (flag && spaceLeft >= 0 && !this.needsReflow())
			{
				boolean flag5 = this.advanceToFit(spaceLeft);
				if (this.getStyle().getWrapMode() == 2 && this.getStyle().getLeftIndent() < 0
					&& !((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
				{
					int usedHeight = this.getNode().getTop() + this.getNode().getHeight() - this.getStart().getTop();
					flag5 = flag5 && usedHeight <= baseSpaceLeft;
				}
				if (!flag5)
				{
					boolean flag6 = this.getStyle().getWrapMode() != 2;
					if (flag6)
					{
						this.clearOwner(this.getStart());
					}
					// On failure, wrap modes other than 2 release the owner and count as a fit.
					flag5 = flag6 ? true : false;
				}
				flag4 = flag5 ? false : true;
			}
			else
			{
				// Flagged when the space left is smaller than height. Example: spaceLeft=100 and height=150 sets
				// the flag.
				flag4 = spaceLeft >= height ? false : true;
			}
			this.setTrimmed(flag4);
		}
		// Recomputed because advanceToFit may have moved the end node.
		return this.getNode().getTop() + this.getNode().getHeight() - this.getStart().getTop();
	}

	@Override
	protected final void applyShape(app.layout2.Shape4 shape, boolean flag)
	{
		if (this.isInContainer())
		{
			return;
		}
		if (flag)
		{
			// The wrap flag is updated first so that applyLayoutOffset's value wins for non-root
			// layouts.
			this.updateWrapFlag(shape);
		}
		this.applyLayoutOffset(shape.getY());
	}

	@Override
	protected final app.layout2.Shape4 createShape()
	{
		app.layout2.LayoutBox line = (app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent();
		int width = LayoutMath.computeSpanSum(line);
		int start = this.computeStartOffset(width);
		int currentHeight = this.getNode().getBottom() - this.getStart().getTop();
		// Cleared first because resolveHeight sets the flag on some paths only.
		this.setTrimmed(false);
		int y = this.computeShapeY(currentHeight);
		int height = this.getNode().getBottom() - this.getStart().getTop();
		if (!line.isFirstLine())
		{
			height += ((app.layout2.TextBlockNode)line.getParent()).getIndent();
		}
		// Arguments are x, y, width, height, in the same order used for the rebuilt shape below.
		app.layout2.Shape4 shape = new app.layout2.Shape4(start, y, width, height);
		app.layout2.Shape4 adjusted = this.adjustShape(shape);
		if (!this.isRoot() && shape.getY() != adjusted.getY())
		{
			// If adjustShape moved y, the height is resolved again at the new position.
			int resolvedHeight = this.resolveHeight(height, 0, adjusted.getY());
			if (height != resolvedHeight)
			{
				adjusted = new app.layout2.Shape4(adjusted.getX(), adjusted.getY(), adjusted.getWidth(), resolvedHeight);
			}
		}
		return adjusted;
	}

	@Override
	final int getIntrinsicWidth()
	{
		return defaultGap;
	}

	@Override
	final int getType()
	{
		return 21595;
	}

	@Override
	final void resolve()
	{
		// Walks the chain up to and including the end node, or until the chain runs out.
		for (app.layout2.ChartItem box = (app.layout2.ChartItem)this
			.getStart(); box != null; box = box.findNextNode())
		{
			box.attachTo(this.getStart().getParent());
			box.setStyleInfo(this);
			// Lays the row out (a layout pass for a table row, the cursor layout for a run).
			new app.layout2.BreakFinder().start(box, Integer.MAX_VALUE, true);
			if (this.getStart().isLaidOut())
			{
				this.getStart().getParent();
			}
			if (!this.getNode().isLaidOut())
			{
				// While the end node is incomplete, the block's last leaf is released from its
				// owner.
				this.clearOwner(((app.layout2.LayoutBox)((app.layout2.TextBlockNode)this.getSource())
					.getLast()).getLastLeaf());
			}
			if (box == this.getNode())
			{
				break;
			}
		}
	}

	@Override
	protected final boolean isFloatable()
	{
		// Breaks are refused only when the alignment is 1 and the wrap mode is 2.
		return !this.isAnchoredFirst() || this.getStyle().getWrapMode() != 2;
	}

	@Override
	protected final int getNaturalHeight()
	{
		app.layout2.LayoutNode5 node = (app.layout2.LayoutNode5)this.getStart().getModel();
		if (node.isLeadingEdge() && node.getBox().isLeading())
		{
			int ownerSize = 0;
			if (!this.isInContainer())
			{
				// Uses the upper 32 bits of the owner's packed size; boxes in a container add nothing.
				ownerSize = (int)(this.getStart().getParent().getDimensions() >> 32);
			}
			app.layout2.LayoutEntity previous = this.getStart();
			int base;
			// The base is the bottom of the nearest previous node that is not skipped, or the
			// owner's start offset if there is none.
			while ((previous = previous.getPreviousSibling()) != null)
			{
				if (app.layout2.NodeFilters.isSkipped(previous))
				{
					continue;
				}
				base = previous.getBottom();
				return base + ownerSize;
			}
			base = this.getStart().getParent().getTopPadding();
			return base + ownerSize;
		}
		// Nodes that are not first in a leading parent add no height.
		return 0;
	}

	@Override
	final boolean isLastOf()
	{
		this.isInContainer();
		if (((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
		{
			return this.hasNoContent();
		}
		return this.isContinuation();
	}

	final void refreshShape()
	{
		// A layout without a shape is left unchanged. Otherwise only the height is recomputed.
		if (!this.hasInnerShape())
		{
			return;
		}
		app.layout2.Shape4 shape = this.getInnerShapeNoCreate();
		this.setInnerShape(new app.layout2.Shape4(shape.getX(), shape.getY(), shape.getWidth(),
			this.getNode().getBottom() - this.getStart().getTop()));
	}

	final boolean advanceToFit(int space)
	{
		// Negative space is treated as 0.
		int available = Math.max(space, 0);
		app.layout2.ChartItem node = (app.layout2.ChartItem)this.getStart();
		app.layout2.ChartItem previous = null;
		app.layout2.BreakFinder finder = new app.layout2.BreakFinder();
		int usedHeight = 0;
		// Walks the rows until their heights exceed the available space
		while (true)
		{
			if (node == null)
			{
				node = previous;
				break;
			}
			if (node.getHeight() + usedHeight > available)
			{
				finder.startAndFinish(node, available - usedHeight, true);
				int breakResult = finder.getResult();
				// Break results 5 and 6 step back to the previous node, which is null if the first
				// node already overflows.
				if (breakResult == 5 || breakResult == 6)
				{
					node = previous;
				}
				if (node != null)
				{
					this.clearOwner(node);
					app.layout2.ChartItem box = node.findNextNode();
					// A next node that still shares this layout gets its own layout, so this
					// layout ends at the split.
					if (box != null && box.getStyleInfo() == node.getStyleInfo())
					{
						box.setStyleInfo(fromNode(box));
					}
					clearSubtreeLists(box);
				}
				break;
			}
			usedHeight += node.getHeight();
			if (node == this.getNode())
			{
				break;
			}
			app.layout2.ChartItem next = node.findNextNode();
			previous = node;
			node = next;
		}
		// False only when no node could be kept.
		return node != null;
	}

	final boolean needsExtraSpace(int y)
	{
		// Only right-to-left tables (bidiVisual) need it.
		if (!((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
		{
			return false;
		}
		if (!this.isLastOf())
		{
			return false;
		}
		// Multi-column rows and wrap mode 2 never need extra space.
		// The section's text columns are the tab stops of its column layout's style.
		if (((app.layout2.ParagraphProperties4)this.getStart().getColumnLayout().getStyle()).getTabStops().length > 1)
		{
			return false;
		}
		if (this.getStyle().getWrapMode() == 2)
		{
			return false;
		}
		int naturalHeight = this.getNaturalHeight();
		if (!this.isInContainer())
		{
			app.layout2.LayoutNode5 last = (app.layout2.LayoutNode5)this.getNode().getModel();
			if (last == (app.layout2.LayoutNode5)((app.layout2.LayoutBox)((app.layout2.TextBlockNode)((app.layout2.LayoutBox)last
				.getParent()).getParent()).getLast()).getLast())
			{
				app.layout2.BlockBox blockBox = (app.layout2.BlockBox)this
					.getStart();
				int spanHeight = this.getNode().getBottom() - this.getStart().getTop();
				// No extra space is needed if the whole span up to the block's last leaf fits
				// between the layout height and the limit.
				if (blockBox.computeLeftLimit(false) - naturalHeight >= spanHeight)
				{
					return false;
				}
			}
		}
		return y < naturalHeight;
	}

	@Override
	protected final app.layout2.Shape4 transform(app.layout2.Shape4 shape)
	{
		int leading = this.getTextCache().getStart();
		int trailing = this.getTextCache().getEnd();
		int spaceBefore = this.getStyle().getSpaceBefore();
		// Example: x=100 and width=500, with leading 20 and trailing 30, become x=80 and
		// width=550.
		return new app.layout2.Shape4(shape.getX() - leading, shape.getY() - spaceBefore, shape.getWidth() + leading + trailing,
			shape.getHeight() + spaceBefore + this.getStyle().getSpaceAfter());
	}

	final boolean isStretchable()
	{
		// A hidden row (w:hidden, key 4520: the row settings' flag) never stretches.
		if (((app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent()).getViewSettings().isFlagged())
		{
			return false;
		}
		// The row must be allowed to break across pages (its row settings' block kind).
		if (!((app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent()).getViewSettings().isBlockKind())
		{
			return false;
		}
		// Multi-column rows stretch only in a container.
		if (((app.layout2.ParagraphProperties4)this.getStart().getColumnLayout().getStyle()).getTabStops().length > 1
			&& !this.isInContainer())
		{
			return false;
		}
		return true;
	}

	final boolean needsReflow()
	{
		if (!this.isFloating())
		{
			return false;
		}
		// Reflow applies only to floating layouts in wrap mode 2 with a negative shift.
		boolean flag = this.getStyle().getWrapMode() == 2 && this.getStyle().getLeftIndent() < 0;
		if (!flag)
		{
			return false;
		}
		if (this.isInContainer())
		{
			return this.isContinuation();
		}
		if (((app.layout2.TextBlockNode)this.getSource()).isRightToLeft())
		{
			return this.hasNoContent();
		}
		return false;
	}

	@Override
	final void reset()
	{
		super.reset();
		textCache = null;
	}

	@Override
	protected final int adjustFor(int position, int size)
	{
		this.isInContainer();
		// Boxes outside a container keep their start. Boxes in a container are clamped between the child overhang and
		// the container's right edge minus half its border.
		if (!this.isInContainer())
		{
			return position;
		}
		// The container is the cell the table is nested in; its right border is side slot 2 of its
		// cell properties, and its right edge the width of the entity the rows are laid out in.
		app.layout2.LayoutBox row = (app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent();
		app.layout2.LayoutNode5 container = app.core.Casts.as(row.getParent().getParent(), app.layout2.LayoutNode5.class);
		int halfRightBorder = container == null ? 0 : ((app.layout2.TextProperties2)container.getProperties()).getFontSettings().getSlot(2).getRawValue() / 2;
		int rightEdge = this.getStart().getParent().getWidth() - halfRightBorder;
		return app.layout2.LayoutBox2.constrain(position, this.computeChildOverhang(size), rightEdge);
	}

	@Override
	protected final int zeroOffset(int position, int size)
	{
		this.isInContainer();
		app.layout2.ViewSettings s = ((app.layout2.LayoutBox)((app.layout2.LayoutNode5)this.getStart().getModel()).getParent())
			.getViewSettings();
		int startX = this.getStart().getX();
		// Only style type 1 limits the end, and the end is never moved before the start box's
		// start offset.
		if (s.getSizeMode() == 1 && position + size > s.getSize() - startX)
		{
			position = Math.max(this.getStart().getX(), s.getSize() - startX - size);
		}
		return position;
	}

	static
	{
		halfLineGap = app.core.CoordinateCodec.toTwips(0.5D);
		quarterLineGap = app.core.CoordinateCodec.toTwips(0.75D);
	}
}
