/*
 * Evens out the vertical placement of content spread over a group of column blocks. setColumns
 * fixes the columns, whether there is only one, and the bounding rectangle. balanceColumns then
 * groups the parts into levels with buildColumnLayout and takes the spare height from
 * computeMinOffset. It shifts floating shapes and each level's parts by a multiple of that spare
 * height. layout chooses which groups to balance, and setColumns must run before balanceColumns
 * because every helper reads the fields it sets.
 */
package app.layout2;

import app.core.IntRect;
import app.core.Lists;
import java.util.ArrayList;

final class ColumnBalancer2 extends NodeLayoutBase {
    /**
     * Set by setColumns; every helper expects at least one column here.
     */
    private ArrayList<BlockNode2> columns;
    private boolean singleColumn;
    /**
     * Spans from the top of the first column to the bottom of the last column, less that column's
     * border height.
     */
    private IntRect bounds;

    ColumnBalancer2(BlockBox owner) {
        super(owner);
    }

    /**
     * Returns the first child of the last non-empty column, or null when all columns are empty.
     */
    private LayoutEntity getLastColumnPart() {
        for (int i = this.columns.size() - 1; i >= 0; i--) {
            if (!this.columns.get(i).isEmpty()) {
                return this.columns.get(i).getFirstChild();
            }
        }
        return null;
    }

    /**
     * Returns the part's next sibling. For the last part of a column it returns that column's
     * first child. A part whose parent is not among the columns raises an exception.
     */
    private LayoutEntity getColumnOf(LayoutEntity part) {
        part.getParent();
        LayoutEntity sibling = part.getNextSibling();
        if (sibling != null) {
            return sibling;
        }
        CompositeLayoutEntity column = part.getParent();
        int index = this.columns.indexOf((BlockNode2) column);
        if (index != -1) {
            return this.columns.get(index).getFirstChild();
        }
        throw new IllegalStateException("The part does not belong to the page columns.");
    }

    /**
     * Measures the part's bottom from the top of the first column. Example: parent y 1200, first
     * column y 1000 and part bottom 150 give 350.
     */
    private int getPartOffset(LayoutEntity part) {
        return (part.getParent().getY() - this.columns.get(0).getY()) + part.getBottom();
    }

    /**
     * Lists every child of every column in order, adding each column's leading and trailing border
     * after its children when they exist and isEmpty() is false.
     */
    private ArrayList<LayoutEntity> collectColumnParts() {
        ArrayList<LayoutEntity> result = new ArrayList<>();
        for (BlockNode2 column : this.columns) {
            ArrayList<LayoutEntity> range = column.getChildrenBetween(null, null);
            Lists.addAllFrom(result, range);
            if (!isEmpty()) {
                if (column.getLeadingBorder() != null) {
                    Lists.addAndGetIndex(result, column.getLeadingBorder());
                }
                if (column.getTrailingBorder() != null) {
                    Lists.addAndGetIndex(result, column.getTrailingBorder());
                }
            }
        }
        return result;
    }

    /**
     * Finds how far below the bounds' top any shape reaches whose outer rectangle strictly
     * straddles the left or right edge of the bounds. Example: bounds top 500 and a straddling
     * shape with bottom 800 give 300. With no such shape it returns -1, so the check in
     * buildColumnLayout accepts any offset of -1 or more.
     */
    private int findMaxOverlap() {
        int maxTopOverlap = -1;
        for (LayoutBox2 op : getShapes()) {
            IntRect overlapRect = op.getDefaultOuter().getBounds();
            boolean isOnTopOfBounds = (overlapRect.getX() < this.bounds.getX()) && (this.bounds.getX() < overlapRect.getRight());
            boolean isOnBottomOfBounds = (overlapRect.getX() < this.bounds.getRight()) && (this.bounds.getRight() < overlapRect.getRight());
            if (isOnTopOfBounds || isOnBottomOfBounds) {
                maxTopOverlap = Math.max(op.getDefaultOuter().getBottom() - this.bounds.getY(), maxTopOverlap);
            }
        }
        return maxTopOverlap;
    }

    /**
     * Wraps each shape whose outer shape intersects the bounds in a PositionedNode tied to the
     * bounds' top; balanceColumns later moves these shapes.
     */
    private ArrayList<PositionedNode> collectSpans() {
        ArrayList<PositionedNode> result = new ArrayList<>();
        for (LayoutBox2 op : getShapes()) {
            if (this.bounds.intersects(op.getOuterShape(true).getBounds())) {
                Lists.addAndGetIndex(result, new PositionedNode(op, this.bounds.getY()));
            }
        }
        return result;
    }

    /**
     * Splits the non-floating parts into levels. columnIndex advances after a part that ends a
     * level. The next part then finds the level count equal to columnIndex and opens a new level
     * whose top is its own y. In a single column, a DualNodeBlock joins the current level instead
     * of opening a new one.
     */
    private ListLevelData buildColumnLayout() {
        ArrayList<LayoutEntity> currentColumn = null;
        ListLevelData listLevelData = new ListLevelData();
        listLevelData.setListItems(collectSpans());
        listLevelData.setLevels(new ArrayList<>());
        int maxTopOverlapInList = findMaxOverlap();
        int columnIndex = 0;
        int columnTop = 0;
        for (LayoutEntity part : collectColumnParts()) {
            boolean isFloatingPart = TreeUtil.classifyPart(part) != 0;
            if (!isFloatingPart) {
                boolean allowHorizontalSpan = this.singleColumn && (part instanceof DualNodeBlock);
                boolean newColumn = (listLevelData.getLevels().size() == columnIndex) && (!allowHorizontalSpan || (currentColumn == null));
                if (newColumn) {
                    currentColumn = new ArrayList<>();
                    Lists.addAndGetIndex(listLevelData.getLevels(), currentColumn);
                    columnTop = part.getY();
                }
                Lists.addAndGetIndex(currentColumn, part);
                MessageHandler previousPart = part.getPreviousSibling();
                // No level break is counted after a part that shares its session with its previous
                // sibling, follows a leading-symbol LayoutRun, or is a continuous paragraph after
                // another paragraph.
                if ((previousPart != null) && (((part.getSession() == previousPart.getSession()) || ((previousPart instanceof LayoutRun) && ((LayoutRun) previousPart).isLeadingSymbol()))
                        || (part.isContinuous() && (previousPart instanceof Paragraph) && (part instanceof Paragraph)))) {
                    continue;
                }

                int partOffset = getPartOffset(part);
                // Parts that end above the deepest straddling shape never end a level.
                if (partOffset >= maxTopOverlapInList) {
                    boolean overlapsHeadOfPart = false;
                    for (PositionedNode node : listLevelData.getListItems()) {
                        if ((node.getEnd() < partOffset) && (partOffset < node.getStart())) {
                            overlapsHeadOfPart = true;
                        }

                        // A span with no cached offset yet takes the current level index when it
                        // starts below this level's top and its end lies above the part's offset.
                        // That index later scales how far the span moves.
                        if (node.isCacheEmpty() && (node.getEnd() < partOffset) && (columnTop < node.getStart())) {
                            node.setCachedOffset(columnIndex);
                        }
                    }

                    // A DualNodeBlock, or a part whose offset falls inside a span, keeps the next
                    // part in the same level.
                    if (!overlapsHeadOfPart && !(part instanceof DualNodeBlock)) {
                        columnIndex++;
                    }
                }
            }
        }
        return listLevelData;
    }

    /**
     * Takes the larger of two depths, both measured from the bounds' top: the offset of the last
     * content, and the furthest shape extent over the bounds.
     */
    private int computeMinOffset() {
        int offset;
        LayoutEntity lastColumnPart = getLastColumnPart();
        LayoutEntity lastPart = pickFallback(lastColumnPart, getColumnOf(lastColumnPart));
        if (lastPart == null) {
            offset = 0;
        } else {
            offset = getPartOffset(lastPart);
        }

        int shapeOverlap = maxExtentFor(this.bounds) - this.bounds.getY();
        return Math.max(offset, shapeOverlap);
    }

    /**
     * Example: bounds height 1000, minimum offset 400 and 3 levels give 600 / 2 = 300. Level 0
     * then sits at 0, level 1 at 300 and level 2 at 600, and a span with cached offset 1 moves by
     * 300. A single level, or no spare height after integer division, leaves everything unchanged.
     */
    private void balanceColumns() {
        ListLevelData listLevelData = buildColumnLayout();
        if (listLevelData.getLevels().size() <= 1) {
            return;
        }

        int minOffset = computeMinOffset();
        int balanceMargin = this.bounds.getHeight() - minOffset;
        int spaceForBalancing = balanceMargin / (listLevelData.getLevels().size() - 1);
        if (spaceForBalancing <= 0) {
            return;
        }

        for (PositionedNode positionedNode : listLevelData.getListItems()) {
            positionedNode.getNode().moveBy(positionedNode.getCachedOffset()
                    * spaceForBalancing);
        }

        for (int currentLevelIndex = 0; currentLevelIndex < listLevelData.getLevels().size(); currentLevelIndex++) {
            ArrayList<LayoutEntity> column = listLevelData.getLevels().get(currentLevelIndex);
            for (LayoutEntity part : column) {
                int newBottom = currentLevelIndex * spaceForBalancing;
                ((CompositeLayoutEntity) part).setPosition(newBottom);
            }
        }
    }

    private void setColumns(ArrayList<BlockNode2> cols) {
        this.columns = cols;
        BlockNode2 lastColumn = this.columns.get(this.columns.size() - 1);
        this.singleColumn = this.columns.size() == 1;
        int bottom = lastColumn.getBottom() - getBorderHeight(lastColumn);
        this.bounds = makeRange(this.columns.get(0), bottom);
    }

    /**
     * A single column always qualifies. Otherwise no column before the last may be the group head
     * of its previous node, and the last column must end its group.
     */
    static boolean canBalance(ArrayList<BlockNode2> cols) {
        int size = cols.size();
        if (size == 1) {
            return true;
        }
        for (int i = 0; i < cols.size() - 1; i++) {
            BlockNode2 column = cols.get(i);
            BlockNode2 prevColumn = (BlockNode2) column.getPreviousNode();
            if ((prevColumn != null) && (prevColumn.getGroupHead() == column)) {
                return false;
            }
        }
        return isLastOfGroup(cols.get(size - 1));
    }

    @Override
    final void layout() {
        // When the root's last child is not its body section, all nodes are balanced as one group.
        // Otherwise each simple section in the last section's group is balanced on its own as a
        // one-column set.
        BlockNode2 lastSection = (BlockNode2) getRoot().getLastChild();
        if (lastSection != getRoot().getBodySection()) {
            setColumns(getNodes());
            balanceColumns();
        } else {
            ArrayList<BlockNode2> simpleSections = lastSection.collectGroup();
            for (BlockNode2 section : simpleSections) {
                if (isSimpleRun(section)) {
                    ArrayList<BlockNode2> column = new ArrayList<>();
                    Lists.addAndGetIndex(column, section);
                    setColumns(column);
                    balanceColumns();
                }
            }
        }
    }
}
