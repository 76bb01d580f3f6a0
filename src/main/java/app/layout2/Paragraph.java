package app.layout2;

import app.core.Document;
import app.core.Options;

/**
 * The layout of one table row on a page: node type 8. Its model (session) is the row, a
 * LayoutBox, and its children are the cell parts (GroupLayer, node type 16). A row that is split
 * over pages has one part per page; the row's first and last child are its first and last part.
 */
class Paragraph extends ChartItem {
    private CompositeLayoutEntity nextRun;
    private int finalPosition = Integer.MIN_VALUE;

    Paragraph() {
    }

    @Override
    final int getNodeType() {
        return 8;
    }

    /**
     * Whether the part was measured since it was laid out (LayoutPass2 measures the root part after
     * each pass), whether that measuring took the cells' content into account, and whether the
     * measuring was finished. No other state is kept for it.
     */
    private boolean measured;
    private boolean measuredWithContent;
    private boolean measureFinished;
    /** See getOverflowAllowance; nothing sets it yet. */
    private int overflowAllowance;

    final void measure(boolean withContent) {
        this.measured = true;
        this.measuredWithContent = withContent;
        this.measureFinished = false;
        placeCells();
    }

    /**
     * Sizes and places the part after its cells were laid out (LayoutPass2 measures the root part
     * after each pass). Each cell part stands at the left edge of its first grid column (the
     * row's indent plus the widths of the grid columns before it); the part is as tall as its
     * tallest cell content plus the cell spacing above and below, at least the row's least height
     * (exactly its exact height); every cell part takes that height less the spacing, below the
     * spacing above; and the part stands below the entity before it in its column, as
     * LayoutRun.measureLine places a line.
     */
    private void placeCells() {
        int[] columns = getTable().resolveColumnWidths();
        int content = 0;
        for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
            LayoutNode5 node = (LayoutNode5) cell.getSession();
            int before = Math.min(node.getCumulativeStart(), columns.length);
            cell.setX(getLeftIndent() + LayoutMath.sumRange(columns, 0, columns.length - before));
            content = Math.max(content, contentBottom((CompositeLayoutEntity) cell));
        }
        int height = getLayoutBox().getStyle().getSizeMode() == 1 ? getFixedExtent()
                : Math.max(content + getInset(), getMinHeight());
        for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
            cell.setY(getInsetTop());
            cell.setHeight(height - getInset());
            alignContent((GroupLayer) cell);
        }
        setHeight(height);
        alignRow();
        LayoutEntity previous = getPreviousNode();
        boolean follows = previous != null && previous.getParent() == getParent() && previous.getY() != Integer.MIN_VALUE
                && previous.getHeight() != Integer.MIN_VALUE;
        setY(follows ? previous.getY() + Math.max(previous.getHeight(), previous.getWrapHeight()) : 0);
    }

    /**
     * Places a centred or right-aligned row (the row's w:jc, its style alignment 1 or 2) within the
     * width its column or cell gives it: by half of, or all of, the room its cells leave. A left-
     * aligned row with an indent stands at it; other left-aligned, right-to-left or overflowing rows
     * keep the x their pass gave them.
     */
    private void alignRow() {
        int alignment = getLayoutBox().getStyle().getAlignment();
        // A left-aligned row stands at its indent (w:tblInd, key 4340, kept as the row style's limit).
        if (alignment == 0 && !isRightToLeft() && !isWrapped() && getLayoutBox().getStyle().getLimit() != 0) {
            setX(getLayoutBox().getStyle().getLimit());
            return;
        }
        if ((alignment != 1 && alignment != 2) || isRightToLeft() || getParent() == null) {
            return;
        }
        int rowWidth = 0;
        for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
            rowWidth = Math.max(rowWidth, cell.getX() + Math.max(0, cell.getWidth()));
        }
        int room = getParent().getInnerWidth() - rowWidth;
        if (room > 0) {
            setX(alignment == 1 ? room / 2 : room);
        }
    }

    /**
     * The cell's vertical alignment (w:vAlign, TcPrParser key 3060, kept as the cell's
     * TextProperties2 margin: 1 centre, 2 bottom): its lines move down by half of, or all of, the
     * height their cell part leaves below them (the part's indent, which GroupLayer.buildTransform
     * applies). Cells with turned text and the row's end node keep their lines at the top.
     */
    private static void alignContent(GroupLayer cell) {
        LayoutNode5 node = cell.getLayoutBlock();
        if (node.isAtEnd() || node.getTextProperties() == null || node.isVerticalText()) {
            return;
        }
        int vAlign = node.getTextProperties().getMargin();
        int room = cell.getHeight() - contentBottom(cell);
        cell.setIndent(room <= 0 || (vAlign != 1 && vAlign != 2) ? 0 : vAlign == 1 ? room / 2 : room);
    }

    /** The bottom of the lowest line of a cell part (its lines in their flow order). */
    private static int contentBottom(CompositeLayoutEntity cell) {
        int bottom = 0;
        for (LayoutEntity line = cell.getFirstChild(); line != null && line.getParent() == cell; line = line.getPreviousNode()) {
            if (line.getY() != Integer.MIN_VALUE && line.getHeight() != Integer.MIN_VALUE) {
                bottom = Math.max(bottom, line.getY() + Math.max(line.getHeight(), line.getWrapHeight()));
            }
        }
        for (LayoutEntity line = cell.getFirstChild(); line != null && line.getParent() == cell; line = line.getNextNode()) {
            if (line.getY() != Integer.MIN_VALUE && line.getHeight() != Integer.MIN_VALUE) {
                bottom = Math.max(bottom, line.getY() + Math.max(line.getHeight(), line.getWrapHeight()));
            }
        }
        return bottom;
    }

    final void finishMeasure() {
        this.measureFinished = this.measured;
    }

    /**
     * How far the row may reach past the room it is given when the row before it has content
     * (LayoutMath.computeMaxPosition); nothing sets an allowance, so it stays 0.
     */
    final int getOverflowAllowance() {
        return this.overflowAllowance;
    }

    /** The row this part lays out. */
    final LayoutBox getLayoutBox() {
        return (LayoutBox) getSession();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getBox() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getOwner() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getLayoutNode() {
        return getLayoutBox();
    }

    /** The table of the row. */
    final TextBlockNode getTable() {
        return getLayoutBox().getContainer();
    }

    /** The top of the part, relative to its parent. */
    final int getTop() {
        return getY();
    }

    /** Same as {@link #getTop()}. */
    final int getTopEdge() {
        return getY();
    }

    /** The bottom of the part, relative to its parent. */
    final int getBottomEdge() {
        return getBottom();
    }

    /** The height the part takes. */
    final int getExtent() {
        return getHeight();
    }

    /** True once the part has been placed and sized (none of x, y, width, height is unset). */
    final boolean hasBounds() {
        return getX() != Integer.MIN_VALUE && getY() != Integer.MIN_VALUE
                && getWidth() != Integer.MIN_VALUE && getHeight() != Integer.MIN_VALUE;
    }

    /** True when the part is shown (see {@link #isActive()}). */
    final boolean isDisplayed() {
        return isActive();
    }

    /** The entity laid out before this part in its parent, or null. */
    final LayoutEntity getPrevious() {
        return getPreviousNode();
    }

    @Override
    final boolean isRightToLeft() {
        return getTable().isRightToLeft();
    }

    /** True unless the table sits in a cell of another table. */
    final boolean isTopLevel() {
        return !getTable().isNestedInRow();
    }

    /** True for the first part of the row. */
    final boolean isFirstPart() {
        return getLayoutBox().getFirstChild() == this;
    }

    /** True for the last part of the row. */
    final boolean isLastPart() {
        return getLayoutBox().getLastChild() == this;
    }

    /** True when an earlier part of the row stands on a previous page. */
    final boolean isContinuation() {
        return !isFirstPart();
    }

    /** True when the row goes on in a later part. */
    final boolean isContinued() {
        return !isLastPart();
    }

    /** True when the row is split, so this part is not the whole row. */
    final boolean isSplit() {
        return !isFirstPart() || !isLastPart();
    }

    /** The first part of the row is its primary part; the others continue it. */
    final boolean isPrimary() {
        return isFirstPart();
    }

    /** The part the chain of this row's parts starts with: the row's first part. */
    final Paragraph getChainStart() {
        return getLayoutBox().firstAsBox();
    }

    /** The part that follows this one in the chain (see setNextRun), or null. */
    final Paragraph getChainNext() {
        return this.nextRun instanceof Paragraph ? (Paragraph) this.nextRun : null;
    }

    /** Links the entity that follows this part in the flow. */
    final void setNextRun(CompositeLayoutEntity next) {
        this.nextRun = next;
    }

    /** Forgets the width: the part is unsized until a pass sets its width again. */
    final void invalidateWidth() {
        setWidth(Integer.MIN_VALUE);
    }

    /** The part takes the width its row needs (LayoutMath.getIntrinsicWidth of the row). */
    final void setIntrinsicWidth(int width) {
        setWidth(width);
    }

    /** Remembers the x a pass computed; commitPosition moves the part there. */
    final void setFinalPosition(int x) {
        this.finalPosition = x;
    }

    /** Moves the part to the x set by setFinalPosition, if one was set. */
    final void commitPosition() {
        if (this.finalPosition != Integer.MIN_VALUE) {
            setX(this.finalPosition);
            this.finalPosition = Integer.MIN_VALUE;
        }
    }

    /** The part of the enclosing row, for a row of a nested table; null for a top-level row. */
    final Paragraph getParentLayout() {
        for (CompositeLayoutEntity p = getParent(); p != null; p = p.getParent()) {
            if (p.getNodeType() == 8) {
                return (Paragraph) p;
            }
        }
        return null;
    }

    /** The row, whose width rules (isWidthFixed, isSpanned) the part follows. */
    final LayoutBox getLayoutSpec() {
        return getLayoutBox();
    }

    /** Same as {@link #getTable()}. */
    final TextBlockNode getOwnerBlock() {
        return getTable();
    }

    /** Same as {@link #isFirstPart()}: the part holding the row's top border. */
    final boolean isFirstLine() {
        return isFirstPart();
    }

    /** Same as {@link #isLastPart()}: the part holding the row's bottom border. */
    final boolean isLastLine() {
        return isLastPart();
    }

    /** True when another part of the row follows this one in the chain. */
    final boolean hasOpenEnd() {
        return getChainNext() != null;
    }

    /** The row's indent from the table start (LayoutBox.getOffset). */
    final int getLeftIndent() {
        return getLayoutBox().getOffset();
    }

    /** The space kept after the row: the part's right padding. */
    final int getRightMargin() {
        return getRightPadding();
    }

    /** Same as {@link #getRightMargin()}. */
    final int getRightExtent() {
        return getRightMargin();
    }

    /** The row's indent plus its right margin. */
    final int getHorizontalInsets() {
        return getLeftIndent() + getRightMargin();
    }

    /** The width of the grid columns the row's cells cover. */
    final int getContentWidth() {
        return LayoutMath.computeSpanSum(getLayoutBox());
    }

    /** The smallest width the table can take. */
    final int getMinWidth() {
        return getTable().getMinWidth();
    }

    /** The left edge of the part in its parent. */
    final int getLeftEdge() {
        return getX();
    }

    /** The right edge of the part in its parent. */
    final int getRightEdge() {
        return getX() + getWidth();
    }

    /** The nearest ancestor (not this part) whose node type has a bit of type set, or null. */
    final LayoutEntity findByType(int type) {
        return getParent() == null ? null : getParent().getAncestorWithFlag(type);
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getElement() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getLayout() {
        return getLayoutBox();
    }

    /** Same as {@link #getLayoutBox()}. */
    final LayoutBox getContainerBox() {
        return getLayoutBox();
    }

    /** The index of the row in its table, counted from 0. */
    final int getNumber() {
        int number = 0;
        for (CellIterable row = getTable().getFirst(); row != null && row != getLayoutBox(); row = row.getNext()) {
            number++;
        }
        return number;
    }

    /** The part that continues this one on the next page, or null. */
    final LayoutEntity getContinuation() {
        return getNextFragment();
    }

    /** Same as {@link #getContinuation()}. */
    final LayoutEntity getTrailingNode() {
        return getNextFragment();
    }

    /** The first part draws the row's top border: later parts continue the row. */
    final boolean hasTopBorder() {
        return isFirstPart();
    }

    /** The last part draws the row's bottom border. */
    final boolean hasBottomBorder() {
        return isLastPart();
    }

    /** True for the first part of the row (same as {@link #isFirstPart()}). */
    final boolean isRowStart() {
        return isFirstPart();
    }

    /** True for the last part of the row (same as {@link #isLastPart()}). */
    final boolean isRowEnd() {
        return isLastPart();
    }

    /**
     * A vertically merged cell that starts or goes on in this part closes here when the row ends in
     * this part.
     */
    final boolean isMergeable() {
        return isLastPart();
    }

    /** A merged cell's top border is drawn by the first part of its row. */
    final boolean isMergeAllowed() {
        return isFirstPart();
    }

    /** The number of cell parts that hold content (have a height). */
    final int getLineCount() {
        int count = 0;
        for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
            if (cell.getHeight() > 0) {
                count++;
            }
        }
        return count;
    }

    /** True when no cell part of this row holds content. */
    final boolean isEmptyLine() {
        return getLineCount() == 0;
    }

    /** The grid columns of the row's table, as resolved for layout. */
    private int[] getColumnWidths() {
        return getTable().resolveColumnWidths();
    }

    /** Same as {@link #getLeftIndent()}. */
    final int getIndentWidth() {
        return getLeftIndent();
    }

    /** The indent level of the row: grid columns left empty after its last cell. */
    final int getIndentLevel() {
        return getLayoutBox().getIndentLevel();
    }

    /** Same as {@link #getHorizontalInsets()}. */
    final int getBorderBox() {
        return getHorizontalInsets();
    }

    /** The width the row needs (LayoutMath.computeWidth). */
    final int getPreferredWidth() {
        return LayoutMath.computeWidth(this);
    }

    /** The width the part has now. */
    final int getCurrentValue() {
        return getWidth();
    }

    /** True when the row's width is exact, so it may not be cut to the room. */
    final boolean isWidthLocked() {
        return getLayoutBox().isWidthFixed();
    }

    /** The cell spacing the table keeps between rows and before the first row. */
    private int getCellSpacing() {
        return getTable().getIndent();
    }

    /** The spacing above the cells of the part. */
    final int getInsetTop() {
        return getCellSpacing();
    }

    /** The spacing below the cells: only the last row of the table keeps one. */
    final int getInsetBottom() {
        return isLastLine() ? getCellSpacing() : 0;
    }

    /** Both vertical spacings of the part. */
    final int getInset() {
        return getInsetTop() + getInsetBottom();
    }

    /** Same as {@link #getInsetBottom()}. */
    final int getBottomInset() {
        return getInsetBottom();
    }

    /** Same as {@link #getInsetBottom()}. */
    final int getTrailingGap() {
        return getInsetBottom();
    }

    /** Same as {@link #getInsetBottom()}. */
    final int getTrailingPad() {
        return getInsetBottom();
    }

    /** Same as {@link #getInsetBottom()}. */
    final int getWidthLimit() {
        return getInsetBottom();
    }

    /** Same as {@link #getInsetTop()}. */
    final int getLeadingPad() {
        return getInsetTop();
    }

    /** The offset of the cells' top from the top of the part. */
    final int getBaseOffset() {
        return getInsetTop();
    }

    /** Same as {@link #getBaseOffset()}. */
    final int getBaselineOffset() {
        return getBaseOffset();
    }

    /** True when the part keeps spacing below its cells. */
    final boolean hasTrailingSpacing() {
        return getInsetBottom() != 0;
    }

    /** True when the table keeps spacing between its cells. */
    final boolean isSeparated() {
        return getCellSpacing() != 0;
    }

    /** The whole height of the part, spacing included. */
    final int getFullHeight() {
        return getHeight();
    }

    /** Same as {@link #getFullHeight()}. */
    final int getBoxHeight() {
        return getHeight();
    }

    /** The height the cells of the part may fill. */
    final int getAvailableHeight() {
        return getHeight();
    }

    /** The height of the tallest cell part (LayoutMath.computeMaxExtent). */
    final int getMaxExtent() {
        return LayoutMath.computeMaxExtent(this);
    }

    /** Same as {@link #getMaxExtent()}: the content the part holds. */
    final int getContentHeight() {
        return getMaxExtent();
    }

    /** Same as {@link #getMaxExtent()}: the height the content already fills. */
    final int getFilled() {
        return getMaxExtent();
    }

    /** True when the content is taller than the room the part gives it. */
    final boolean hasOverflow() {
        return getMaxExtent() > getHeight() - getInset();
    }

    /** The least height of the row: its height rule "at least" (size mode 0), else 0. */
    final int getMinHeight() {
        ViewSettings style = getLayoutBox().getStyle();
        return style.getSizeMode() == 0 ? style.getSize() : 0;
    }

    /**
     * The height that cannot be split off the row: its exact height (size mode 1), else its least
     * height.
     */
    final int getFixedExtent() {
        ViewSettings style = getLayoutBox().getStyle();
        return style.getSizeMode() == 1 ? style.getSize() : getMinHeight();
    }

    /** True when the row may break across pages. */
    final boolean isSplitAtEnd() {
        return getLayoutBox().getStyle().isBlockKind();
    }

    /** Same as {@link #canSplit()}. */
    final boolean canContinue() {
        return canSplit();
    }

    /** A part that continues a row was put on a new page by the break. */
    final boolean isForcedBreak() {
        return isContinuation();
    }

    /** The table of the row floats, so text wraps around it. */
    final boolean isWrapped() {
        return getTable().getTableProps2().isWrapped();
    }

    /** Same as {@link #isWrapped()}. */
    final boolean isFloatable() {
        return isWrapped();
    }

    /** Same as {@link #isWrapped()}. */
    final boolean isPositioned() {
        return isWrapped();
    }

    /** True when the part stands in no page. */
    final boolean isDetached() {
        return !isAttached();
    }

    /** True when the part takes no height. */
    final boolean isCollapsed() {
        return getHeight() == 0;
    }

    /** Same as {@link #isActive()}. */
    final boolean isVisible() {
        return isActive();
    }

    /** Same as {@link #isActive()}. */
    final boolean isVisibleChild() {
        return isActive();
    }

    /** Same as {@link #isLocked()}: a locked part takes no more content. */
    final boolean isReadOnly() {
        return isLocked();
    }

    /** Same as {@link #isLastChild()}. */
    final boolean isLastInParent() {
        return isLastChild();
    }

    /** True when the part is not placed and sized yet. */
    final boolean needsRefresh() {
        return !hasBounds();
    }

    /** True once the part is placed and sized. */
    final boolean checkLayout() {
        return hasBounds();
    }

    /** Lays out the part again (same as {@link #refreshLayout()}). */
    final void relayout() {
        refreshLayout();
    }

    /** Asks for the part to be laid out again (same as {@link #requestRefresh()}). */
    final void markPending() {
        requestRefresh();
    }

    /** Moves the part to the x a pass computed (same as {@link #commitPosition()}). */
    final void commitLayout() {
        commitPosition();
    }

    /** The cell part of the outer table that holds the part, for a nested table. */
    final CompositeLayoutEntity getOwnerNode() {
        return getParent();
    }

    /** Same as {@link #getParent()}. */
    final CompositeLayoutEntity getContainingBox() {
        return getParent();
    }

    /** True when parent holds the part. */
    final boolean isChildOf(CompositeLayoutEntity parent) {
        return parent != null && parent.isAncestorOf(this);
    }

    /** The first cell part. */
    final LayoutEntity getLayoutPart() {
        return getFirstChild();
    }

    /** Same as {@link #getLayoutPart()}. */
    final LayoutEntity getInfo() {
        return getFirstChild();
    }

    /** The last cell part: the head of a walk back over the cells. */
    final LayoutEntity getHeadNode() {
        return getLastChild();
    }

    /** The x of the part on its page. */
    final int getOffsetX() {
        return (int) getPageOffset();
    }

    /** The y of the part on its page. */
    final int getOffsetY() {
        return (int) (getPageOffset() >> 32);
    }

    /** The position of the part in its parent, packed as x (low half) and y (high half). */
    final long getPackedPosition() {
        return getOffset();
    }

    /**
     * True when the table repeats heading rows on each page and this row is not one of them, so a
     * new page shows the heading rows first.
     */
    final boolean hasFrames() {
        LayoutBox first = getTable().getFirstLine();
        return first != null && first.isSpanned() && !getLayoutBox().isSpanned();
    }

    /** The wrap layout of the row's table when the table floats (text wraps around it), or null. */
    final WrapLayout getWrap() {
        BlockBox section = getSectionAncestor();
        FloatSurface top = section == null ? null : section.getTopBox(false);
        LayoutBox2 box = top == null ? null : top.findBySource(getTable());
        return box instanceof WrapLayout ? (WrapLayout) box : null;
    }

    /**
     * The drawing of the row part: its cell parts' drawings (GroupLayer.getAps: background,
     * borders, lines) in row order, the end node left out, grouped at the part's origin as a column groups its lines.
     * Built once and cached, as the other entities do.
     */
    @Override
    final Document getAps() {
        if (super.getAps() == null) {
            Options group = new Options();
            java.util.ArrayList<Document> cells = new java.util.ArrayList<>();
            for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
                // The row's end node holds only the end-of-row mark, which is not drawn.
                if (!((LayoutNode5) cell.getSession()).isAtEnd() && cell.getAps() != null) {
                    cells.add(cell.getAps());
                }
            }
            group.setChildren(cells);
            BoxBuilder.setOrigin(group, getX(), getY());
            super.setAps(group);
        }
        return super.getAps();
    }

    /** The height the part takes in its column: its whole height (as LineLayout2 measures a row part). */
    @Override
    final int getWrapHeight() {
        return getBoxHeight();
    }

    /** True when the row's table floats (it is anchored as a float, see getAnchor). */
    final boolean hasMarker() {
        return getAnchor() != null;
    }

    /**
     * The row part of a table nested in this part's cells (the first one found, in row order), or
     * null: the step from an outer row part to the inner one its nested table lays out.
     */
    final Paragraph getNestedPart() {
        for (LayoutEntity cell = getFirstChild(); cell != null; cell = cell.getNextSibling()) {
            for (LayoutEntity child = ((CompositeLayoutEntity) cell).getFirstChild(); child != null && child.getParent() == cell;
                    child = child.getNextNode()) {
                if (child instanceof Paragraph) {
                    return (Paragraph) child;
                }
            }
        }
        return null;
    }

    /** The float the row's table is anchored as, when the table floats (see getWrap), or null. */
    final LayoutBox2 getAnchor() {
        return getWrap();
    }
}
