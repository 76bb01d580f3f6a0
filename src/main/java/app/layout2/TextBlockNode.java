package app.layout2;

import java.util.ArrayList;

class TextBlockNode extends NodeChain
{
    /**
     * Takes over the column widths of the next node.
     */
    @Override
    final void syncWithNext()
    {
        if (getNext() == null) return;
        this.columnWidths = ((TextBlockNode)getNext()).columnWidths;
        super.syncWithNext();
    }

    /**
     * Creates a copy of this node with its model and column widths.
     */
    @Override
    final CellIterable copyBox()
    {
        TextBlockNode copy = new TextBlockNode();
        copy.setModel(getProperties());

        if (this.columnWidths != null)
        {
            copy.columnWidths = this.columnWidths.clone();
        }

        return copy;
    }

    final int getLineBoxTop()
    {
        if (this.lineBox == null)
        {
            computeLineBox();
        }

        return this.lineBox.getWidth();
    }

    final int getLineBoxHeight()
    {
        if (this.lineBox == null)
        {
            computeLineBox();
        }

        return this.lineBox.getMaxExtent();
    }

    final int getLineBoxWidth()
    {
        if (this.lineBox == null)
        {
            computeLineBox();
        }

        return this.lineBox.getHeight();
    }

    /** Return the node type for a TextBlockNode tree node. */
    @Override
    final int getBoxType()
    {
        return 4;
    }

    @Override
    final CompositeLayoutEntity layoutNode(LayoutEntity node)
    {
        return getParentNode().layoutNode(node);
    }

    final void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    final boolean isFlagSet()
    {
        return this.flag;
    }

    /**
     * True when the flag is clear and the first child is spanned but its
     * block is not nested in a row.
     */
    final boolean isWrappable()
    {
        return !this.flag
            && ((!((LayoutBox)getFirst()).isSpanned()) ? false
                : !((TextBlockNode)((LayoutBox)getFirst()).getParentNode()).
                    isNestedInRow());
    }

    /** Computes the three child offsets relative to lineBoxTop and the
    cached positions. */
    final void computeOffsets(int lineBoxTop, int cellHeight)
    {
        offsetTop = LayoutMath.computeChildOffset(
            this, 0, lineBoxTop, cellHeight) - lineBoxTop;

        offsetRight = LayoutMath.computeChildOffset(
            this, 1, lineBoxTop, cellHeight) - lineBoxTop;

        offsetLeft = LayoutMath.computeChildOffset(
            this, 2, lineBoxTop, cellHeight) - lineBoxTop;

        int autoSizedMargin = lineBoxTop;
        CompositeLayoutEntity entity = ((LayoutBox)getFirst()).firstAsBox().getParent();

        if (LayoutMath.isRotatedText(((LayoutBox)getFirst()).firstAsBox()))
        {
            autoSizedMargin =
                entity.getWidthAfterLeftPadding() - cellHeight;
        }

        this.cachedLeft = this.cachedTop = autoSizedMargin;
    }

    /** The first row of the table. */
    final LayoutBox getFirstLine()
    {
        return (LayoutBox)getFirst();
    }

    /** Same as {@link #getFirstLine()}: the row whose box and spanning the table reports. */
    final LayoutBox getBox()
    {
        return getFirstLine();
    }

    /** Same as {@link #getFirstLine()}. */
    final LayoutBox getSpec()
    {
        return getFirstLine();
    }

    /** The cell format of the first cell of the first row, read for its text direction. */
    final TextProperties2 getFormat()
    {
        return (TextProperties2)getFirstLine().getFirst().getProperties();
    }

    /** The table settings, read for the table's format and direction. */
    final PlayerSettings getOptions()
    {
        return getTableProps2();
    }

    /** Same as {@link #getOptions()}. */
    final PlayerSettings getDirection()
    {
        return getTableProps2();
    }

    /** The paragraph-like table format: indents and the alignment of the table. */
    final ParagraphFormat3 getBlockFormat()
    {
        return getTableProps2().getStyles();
    }

    /**
     * The cell spacing of the table: the gap before the first cell of a row and between rows.
     */
    final int getIndent()
    {
        return getTableProps2().getCellSpacing();
    }

    /** The cell node of the outer table that holds this table, or null when it is not nested. */
    final CellIterable getLayoutNode()
    {
        return (getParentNode() != null && isNestedInRow()) ? getParentNode() : null;
    }

    /** The row of the outer table that holds this table, or null when it is not nested. */
    final LayoutBox getOwnerBox()
    {
        CellIterable cell = getLayoutNode();
        return cell == null ? null : (LayoutBox)cell.getParentNode();
    }

    /** Same as {@link #getOwnerBox()}. */
    final LayoutBox getLayoutBox()
    {
        return getOwnerBox();
    }

    /** A linked box of the table changed its height: the table is laid out again. */
    final void onHeightChanged()
    {
        notifyLayoutChange(this);
    }

    /** The offset of a left (start) aligned table, as {@link #computeOffsets} left it. */
    final int getDefaultOffset()
    {
        return this.offsetTop;
    }

    /** The offset of a centered table. */
    final int getCenterOffset()
    {
        return this.offsetRight;
    }

    /** The offset of a right (end) aligned table. */
    final int getEndOffset()
    {
        return this.offsetLeft;
    }

    /** The margin added to the lines of the table. */
    final int getLineOffset()
    {
        return this.cachedLeft;
    }

    /** The margin added to the last line of the table. */
    final int getLastLineOffset()
    {
        return this.cachedTop;
    }

    final int getOffsetTop()
    {
        return this.offsetTop;
    }

    final int getOffsetRight()
    {
        return this.offsetRight;
    }

    final int getOffsetLeft()
    {
        return this.offsetLeft;
    }

    final int getCachedTop()
    {
        return this.cachedTop;
    }

    final int getCachedLeft()
    {
        return this.cachedLeft;
    }

    final int getMinWidth()
    {
        if (this.cachedMinWidth == Integer.MIN_VALUE)
        {
            this.cachedMinWidth = 0;

            if (!isWrappable()) return this.cachedMinWidth;

            LayoutBox child = (LayoutBox)getFirst();
            while ((child != null) && (child.isSpanned()))
            {
                this.cachedMinWidth += child.getFirstChild().getHeight();
                child = (LayoutBox)child.getNext();
            }
        }

        return this.cachedMinWidth;
    }

    final void resetMinWidth()
    {
        this.cachedMinWidth = Integer.MIN_VALUE;
    }

    /**
     * Returns the last child of the leading run of spanned children,
     * or null if the first child is not spanned.
     */
    final LayoutBox findFirstChild()
    {
        LayoutBox child = (LayoutBox)getFirst();
        LayoutBox validChild = null;

        while ((child != null) && (child.isSpanned()))
        {
            validChild = child;
            child = (LayoutBox)child.getNext();
        }

        return validChild;
    }

    /** Returns the stored column widths, or null. */
    final int[] getColumnWidths()
    {
        return this.columnWidths;
    }

    final ValueState getWidthSource()
    {
        // The table (node type 5) the last row's mark paragraph stands in.
        BreakElement2 mark = app.core.Casts.as(((LayoutBox)getLast()).getSpan(), BreakElement2.class);
        DocumentContext3 container = mark == null || mark.getFieldRun() == null
            ? null : (DocumentContext3)mark.getFieldRun().getAncestorOfType(5);

        return (container != null)
            ? container.getProperties().getValueState() : null;
    }

    final boolean isWidthFixed()
    {
        ((PlayerSettings)super.getProperties()).isCompact();

        if (getWidthSource() == null)
        {
            return true;
        }

        return (getWidthSource().getType() == 1);
    }

    final boolean tryApplyWidths()
    {
        if (!ValueState.isTypeTwo(getWidthSource())) return false;

        boolean shouldTry = false;

        if (((PlayerSettings)super.getProperties()).isCompact() &&
            !((PlayerSettings)super.getProperties()).getPlacement().isAutoOrZero())
        {
            shouldTry = (getWidthSource().getType() == 2 &&
                !((PlayerSettings)super.getProperties()).isRightToLeft());
        }

        if (shouldTry)
        {
            propagateFlag(1);
            clearLayoutCache();
        }

        return shouldTry;
    }

    /**
     * Sets the width state type to 1 on this block and on every block it
     * is nested in.
     */
    final void propagateFlag(int flag)
    {
        TextBlockNode blockNode = this;

        while (true)
        {
            if (blockNode.getWidthSource() != null)
            {
                blockNode.getWidthSource().setType(1);
            }

            if (!blockNode.isNestedInRow()) break;
            blockNode = blockNode.getOuterBlock();
        }
    }

    final void ensureColumnWidths()
    {
        if (!hasCachedWidths()) resolveColumnWidths();
    }

    @Override
    final void updateTree()
    {
        CellIterable child = getFirst();

        while (child != null)
        {
            ((LayoutBox)child).updateTree();
            child = child.getNext();
        }
    }

    @Override
    final void resetTree()
    {
        CellIterable child = getFirst();

        while (child != null)
        {
            ((LayoutBox)child).resetTree();
            child = child.getNext();
        }
    }

    @Override
    final void moveToPrevious(NodeChain target)
    {
        getParentNode();

        if (target == null)
        {
            target = (NodeChain)getParentNode().getPrevious();
        }

        getParentNode();

        TextBlockNode newTbNode = (TextBlockNode)copyBox();
        target.insertBetween(target.getLast(), null, newTbNode);

        // Find all the first level nested childblocks
        // and move them to the new parent.
        ArrayList<CellIterable> nested = findNestedBlocks(null);

        for (int i = 0; i < nested.size(); i++)
        {
            ((NodeChain)nested.get(i)).moveToPrevious(newTbNode);
        }
    }

    @Override
    final void moveToNext(NodeChain target)
    {
        getParentNode();

        if (target == null)
        {
            target = (NodeChain)getParentNode().getNext();
        }

        getParentNode();

        // Remove self and all those below.
        ArrayList<LayoutEntity> all2Remove = collectLayoutNodes(null);

        for (int i = all2Remove.size() - 1; i >= 0; --i)
        {
            (all2Remove.get(i)).getParent().removeChild(
                all2Remove.get(i), true);
        }

        TextBlockNode newTbNode = (TextBlockNode)copyBox();
        target.insertBetween(null, target.getFirst(), newTbNode);

        // Find all the first level nested childblocks
        // and move them to the new parent.
        ArrayList<CellIterable> nested = findNestedBlocks(null);

        for (int i = nested.size() - 1; i >= 0; i--)
        {
            ((NodeChain)nested.get(i)).moveToNext(newTbNode);
        }
    }

    /**
     * The tables nested directly in this table's cells (not those nested deeper), in order, added
     * to found, or to a new list when found is null.
     */
    final ArrayList<CellIterable> findNestedBlocks(ArrayList<CellIterable> found)
    {
        if (found == null) found = new ArrayList<CellIterable>();

        for (CellIterable row = getFirst(); row != null; row = row.getNext())
        {
            for (CellIterable cell = ((NodeChain)row).getFirst(); cell != null; cell = cell.getNext())
            {
                for (CellIterable item = ((NodeChain)cell).getFirst(); item != null; item = item.getNext())
                {
                    if (item instanceof TextBlockNode) found.add(item);
                }
            }
        }

        return found;
    }

    /**
     * The layout entities built for this box and for every box below it, each box before the boxes
     * it holds, added to found, or to a new list when found is null.
     */
    final ArrayList<LayoutEntity> collectLayoutNodes(ArrayList<LayoutEntity> found)
    {
        if (found == null) found = new ArrayList<LayoutEntity>();
        collectTargets(this, found);
        return found;
    }

    private static void collectTargets(CellIterable box, ArrayList<LayoutEntity> found)
    {
        if (box.getTarget() != null) found.add(box.getTarget());

        if (box instanceof NodeChain)
        {
            for (CellIterable child = ((NodeChain)box).getFirst(); child != null; child = child.getNext())
            {
                collectTargets(child, found);
            }
        }
    }

    @Override
    final TextBlockNode getOuterBlock()
    {
        boolean isNested = (getParentNode() != null) ? isNestedInRow() : false;

        if (!isNested)
        {
            return null;
        }
        else
        {
            LayoutNode5 cell = (LayoutNode5)getParentNode();
            LayoutBox row = (LayoutBox)cell.getParentNode();

            return (TextBlockNode)row.getParentNode();
        }
    }

    final boolean isNestedInRow()
    {
        return getParentNode().getLayoutType() == 16;
    }

    @Override
    final void setModel(HashableModel parent)
    {
        super.setModel(parent);
        notifyLayoutChange(this);
    }

    @Override
    final void insertBetween(CellIterable prev, CellIterable originalNext,
        CellIterable toAdd)
    {
        notifyLayoutChange(this);
        super.insertBetween(prev, originalNext, toAdd);
    }

    @Override
    final void addNode(CellIterable node)
    {
        notifyLayoutChange(this);
        super.addNode(node);
    }

    /**
     * Posts a layout change once per renderer loop: kind 2 in compact
     * mode, kind 1 otherwise.
     */
    final void notifyLayoutChange(Object layoutChangeNodeSource)
    {
        if ((PlayerSettings)super.getProperties() == null) return;

        if (!(layoutChangeNodeSource == this) && !((PlayerSettings)super.getProperties()).isCompact()) return;

        ContainerRenderer renderer = getParentHandler();

        if (renderer == null) return;

        if (this.lastLayoutIndex == renderer.getLoopCount()) return;

        this.lastLayoutIndex = renderer.getLoopCount();

        int layoutChangeType = 1;

        if (((PlayerSettings)super.getProperties()).isCompact()) layoutChangeType = 2;

        SpanHolder tableSpan =
            new SpanHolder(this, layoutChangeType, this.lastLayoutIndex);

        sendAsync(this, tableSpan);
    }

    final void setColumnWidths(int[] widths)
    {
        this.columnWidths = widths;
    }

    /**
     * Fits the table's columns into the space from left to right (layout units), as a text box
     * does for a table that has not been placed yet: the current widths are scaled to that space,
     * and without current widths it is split evenly over the table's columns. The rounding
     * remainder goes to the last column, so the widths add up to the space exactly.
     */
    final void setColumnWidths(int left, int right)
    {
        int available = Math.max(0, right - left);
        int[] current = this.columnWidths;
        int count = current != null ? current.length : TableLayout.countColumns(this);
        if (count <= 0)
        {
            this.columnWidths = null;
            return;
        }

        long total = 0;
        if (current != null)
        {
            for (int width : current)
            {
                total += Math.max(0, width);
            }
        }

        int[] widths = new int[count];
        int used = 0;
        for (int i = 0; i < count - 1; i++)
        {
            widths[i] = total > 0
                ? (int) ((long) available * Math.max(0, current[i]) / total)
                : available / count;
            used += widths[i];
        }
        widths[count - 1] = available - used;
        this.columnWidths = widths;
    }

    /** Drops the cached layout data and returns true if the line box
    size changed. */
    final boolean hasLayoutChanged()
    {
        if (this.lineBox == null) return true;

        int oldw = getLineBoxWidth();
        int oldh = getLineBoxHeight();

        this.widthCalculator = null;
        this.layoutCache = null;
        this.lineBox = null;

        return (oldw != getLineBoxWidth() || oldh != getLineBoxHeight());
    }

    /** Handles a layout change of kind 1 or 2 by clearing the cached
    layout data. */
    @Override
    final void handleChange(SpanHolder layoutChangeInfo)
    {
        if (getParentNode() == null) return;

        boolean flushWidths = false;

        int kind = layoutChangeInfo.getStart();

        if ((kind == 2) || (kind == 1))
        {
            flushWidths = true;
        }
        else
        {
            // No action needed for any other events.
            return;
        }

        ((PlayerSettings)super.getProperties()).isCompact();

        final boolean applyNestedInRowTableBlock = (kind == 2)
            && ((PlayerSettings)super.getProperties()).isCompact();

        TextBlockNode actOnTbn = this;

        if (applyNestedInRowTableBlock)
        {
            while (actOnTbn.hasLayoutChanged() && actOnTbn.isNestedInRow())
            {
                LayoutNode5 cell = (LayoutNode5)actOnTbn.getParentNode();
                cell.clearMetrics();

                LayoutBox row = (LayoutBox)cell.getParentNode();
                actOnTbn = (TextBlockNode)row.getParentNode();

                ((PlayerSettings)actOnTbn.getProperties()).isCompact();
            }
        }

        SpanListUtils.flushItem(
            ((LayoutBox)actOnTbn.getFirst()).firstAsBox());

        if (flushWidths) actOnTbn.clearLayoutCache();
    }

    /**
     * Clears the cached column widths and the cached data of all rows,
     * layers and nested blocks.
     */
    final void clearLayoutCache()
    {
        this.cachedWidths = null;
        this.layoutCache = null;

        CellIterable currentb = getFirst();

        while (currentb != null)
        {
            LayoutBox b = (LayoutBox)currentb;
            CellIterable currentl = b.getFirst();

            while (currentl != null)
            {
                LayoutNode5 l = (LayoutNode5)currentl;
                l.resetCachedExtent();
                CellIterable currentn = l.getFirst();

                while (currentn != null)
                {
                    if (4 == currentn.getLayoutType())
                    {
                        TextBlockNode nestedBlock = (TextBlockNode)currentn;

                        nestedBlock.clearLayoutCache();
                    }
                    else if (32 == currentn.getLayoutType())
                    {
                        LayoutUtils.clearGroup(currentn);
                    }

                    currentn = currentn.getNext();
                }

                GroupLayer currentg = l.getFirstLayer();

                while (currentg != null)
                {
                    // A part's extent is its height (GroupLayer.getExtent).
                    currentg.setHeight(0);
                    currentg = (GroupLayer)currentg.getNextSibling();
                }

                currentl = currentl.getNext();
            }

            currentb = b.getNext();
        }
    }

    /**
     * True when column widths are cached.
     */
    private boolean hasCachedWidths()
    {
        return (this.cachedWidths != null);
    }

    /**
     * Function that resolves widths in different ways for the instance.
     */
    final int[] resolveColumnWidths()
    {
        if (((PlayerSettings)super.getProperties()).isCompact()) getLineBoxWidth();

        if (!hasCachedWidths())
        {
            this.cachedWidths = resolveWidthsFromSource();
        }

        // If still no valid widths, then need to compute it.
        if (!hasCachedWidths())
        {
            this.cachedWidths = computeColumnWidths();
        }

        return this.cachedWidths;
    }

    private int[] resolveWidthsFromSource()
    {
        PlayerSettings tableProps = (PlayerSettings)super.getProperties();

        if (tableProps.isCompact())
        {
            getLayoutCacheHolder().reset(this);
        }

        if (ValueState.isTypeTwo(getWidthSource()))
        {
            return getWidthSource().getScaledValues();
        }

        return null;
    }

    private int[] computeColumnWidths()
    {
        int newColumnCount = TableLayout.countColumns(this);

        // if the current number of columns is the same as the cached
        // widths then use them
        int[] cols = (((this.columnWidths == null) ||
            (newColumnCount != this.columnWidths.length)) ? null :
            this.columnWidths);

        // if a widthList is found, make sure all the values are positive.
        if (cols != null)
        {
            for (int i = 0; i < newColumnCount; i++)
            {
                if (this.columnWidths[i] <= 0)
                {
                    newColumnCount = 0;

                    break;
                }
            }

            cols = (newColumnCount > 0) ? this.columnWidths : null;
        }

        if (cols == null)
        {
            // Get the widths from table row measurement
            TableLayout4 localWidthHolder = getWidthCalculator();
            localWidthHolder.layoutWithSpans();
            newColumnCount = localWidthHolder.getCellCount();
            cols = new int[newColumnCount];

            for (int i = 0; i < newColumnCount; i++)
            {
                // columnIndex holds the width the column layout gave the grid column.
                int currentColWidth
                    = localWidthHolder.getRow(i).columnIndex * 50;

                cols[i] = Math.max(0, currentColWidth);
            }

            widthCalculator = null;
        }

        return cols;
    }

    private LayoutCache getLayoutCacheHolder()
    {
        if (this.layoutCache == null)
        {
            this.layoutCache = new LayoutCache();
        }

        return this.layoutCache;
    }

    /**
     * Returns the width calculator, creating it when needed.
     */
    private TableLayout4 getWidthCalculator()
    {
        if (this.widthCalculator == null)
        {
            this.widthCalculator = new TableLayout4(this);
        }

        return this.widthCalculator;
    }

    /**
     * Computes the line box, from the layout cache when possible.
     */
    private void computeLineBox()
    {
        this.inLayoutPass = true;

        boolean layoutTbNode = tryLoadLineBox();

        if (!layoutTbNode)
        {
            buildLineBox();
        }

        this.inLayoutPass = false;
    }

    /**
     * Loads the line box from the layout cache in compact mode unless the
     * width is fixed.
     */
    private boolean tryLoadLineBox()
    {
        ((PlayerSettings)super.getProperties()).isCompact();

        if (!((PlayerSettings)super.getProperties()).isCompact()) return false;

        Dimensions4 tmpLineBox = getLayoutCacheHolder().
            computeDimensions(this);

        if (isWidthFixed()) return false;

        lineBox = tmpLineBox;

        return true;
    }

    private void buildLineBox()
    {
        getWidthCalculator().layout();
        this.lineBox = new Dimensions4(0,
            getWidthCalculator().getHeight(),
            getWidthCalculator().getWidth());
    }

    final void setTableProps(AxisOffsetCalc props)
    {
        this.tableProps = props;
    }

    final PlayerSettings getTableProps2()
    {
        return (PlayerSettings)this.getProperties();
    }

    final boolean isInLayoutPass()
    {
        return this.inLayoutPass;
    }

    final boolean isRightToLeft()
    {
        return ((PlayerSettings)this.getProperties()).isRightToLeft();
    }

    final void setCachedLeft(int l)
    {
        this.cachedTop = l;
    }

    final void setCachedTop(int t)
    {
        this.cachedLeft = t;
    }

    final AxisOffsetCalc getTableProps()
    {
        return this.tableProps;
    }

    /** True while the line box is being computed. */
    private boolean inLayoutPass;

    /** Cached line box. */
    private Dimensions4 lineBox;

    /** Stored column widths. */
    private int[] columnWidths;

    private boolean flag;

    /** Renderer loop count of the last posted layout change. */
    private int lastLayoutIndex = -1;

    private AxisOffsetCalc tableProps;

    private TableLayout4 widthCalculator;

    private LayoutCache layoutCache;

    private int cachedWidths[];

    /** Cached minimum width, Integer.MIN_VALUE when not computed. */
    private int cachedMinWidth = Integer.MIN_VALUE;

    private int offsetTop = Integer.MIN_VALUE;
    private int offsetRight = Integer.MIN_VALUE;
    private int offsetLeft = Integer.MIN_VALUE;

    private int cachedLeft = Integer.MIN_VALUE;
    private int cachedTop = Integer.MIN_VALUE;

    /** The free interval a row of the table was last placed in (InlineLayoutContext), start and end. */
    private int boundsStart;
    private int boundsEnd;
    /** Where the table's rows start across the line (InlineLayoutContext), and where its anchor does. */
    private int lineStart;
    private int anchorStart;
    /** Set while a floating table's anchor start is kept; resetMarker clears it. */
    private boolean anchorSet;

    /** Keeps the free interval a row of the table was placed in. */
    final void setBounds(int start, int end)
    {
        this.boundsStart = start;
        this.boundsEnd = end;
    }

    final int getBoundsStart()
    {
        return this.boundsStart;
    }

    final int getBoundsEnd()
    {
        return this.boundsEnd;
    }

    final int getLineStart()
    {
        return this.lineStart;
    }

    final void setLineStart(int start)
    {
        this.lineStart = start;
    }

    /** Keeps where the floating table's anchor row starts. */
    final void setAnchorStart(int start)
    {
        this.anchorStart = start;
        this.anchorSet = true;
    }

    final int getAnchorStart()
    {
        return this.anchorStart;
    }

    /** Forgets the anchor start kept for a floating table. */
    final void resetMarker()
    {
        this.anchorSet = false;
    }

    /**
     * True when the floating table's anchor start is kept and its rows already fill the interval
     * they were placed in (no room left for the next row beside it).
     */
    final boolean isFull()
    {
        return this.anchorSet && this.boundsEnd - this.boundsStart <= 0;
    }
}
