package app.layout2;

/**
 * Counts the nesting of tables: how many tables enclose a table (through the cells that hold
 * it).
 */
final class RangeCounter {
    private RangeCounter() {
    }

    /**
     * The number of tables around the table: 0 for a table in the body, a header or a text box,
     * 1 for a table in a cell of such a table, and so on.
     */
    static int getNestingDepth(DocumentContext3 table) {
        int depth = 0;
        for (Node2 node = table.getParentNode(); node != null; node = node.getParentNode()) {
            if (node.getNodeType() == 5) {
                depth++;
            }
        }
        return depth;
    }

    /**
     * The right end of the space the table may use, in twips from its container's left edge: the
     * width of the cell that holds a nested table, else the text width of the table's section (page
     * width less the left and right margins), else the width of its widest row.
     */
    static int getSpaceEnd(DocumentContext3 table) {
        Node2 parent = table.getParentNode();
        if (parent instanceof PropertyElement) {
            return ((PropertyElement) parent).getProperties().getStyleH();
        }
        FieldResult section = (FieldResult) table.getAncestorOfType(2);
        if (section != null) {
            PageSettings page = section.getPageSetup();
            return page.getPageWidth() - (int) Math.round((page.getLeftMargin() + page.getRightMargin()) * 20.0);
        }
        return table.getTableWidth();
    }

    /**
     * The width the text of the table's container spans up to spaceEnd: for a nested table the
     * holding cell's width less the outer table's left and right cell margins; never negative.
     */
    static int getTextWidth(DocumentContext3 table, int spaceEnd) {
        Node2 parent = table.getParentNode();
        if (parent instanceof PropertyElement) {
            spaceEnd -= getIndent((PropertyElement) parent) + getRightMargin((PropertyElement) parent);
        }
        return Math.max(0, spaceEnd);
    }

    /**
     * The spacing the table keeps around the cell, in twips: its cell spacing (as countCells).
     * LineBuilder, like ParagraphGroupMerger, hangs a table left by the larger of the left cell
     * margin and half of it.
     */
    static int getAvailableWidth(PropertyElement cell) {
        return countCells(cell);
    }

    /** The left cell margin of the table the cell belongs to, in twips (0 outside a table). */
    static int getIndent(PropertyElement cell) {
        DocumentContext3 table = (DocumentContext3) cell.getAncestorOfType(5);
        return table != null ? (int) Math.round(table.getPaddingLeft() * 20.0) : 0;
    }

    /**
     * The cell spacing of the table the cell belongs to, in twips (tblCellSpacing, 0 outside a
     * table); ParagraphGroupMerger halves it for the table's outdent.
     */
    static int countCells(PropertyElement cell) {
        DocumentContext3 table = (DocumentContext3) cell.getAncestorOfType(5);
        return table != null ? (int) Math.round(table.getCellSpacing() * 20.0) : 0;
    }

    /** The left cell margin of the cell's table, in twips: the part of the cell that hangs left of the text. */
    static int countSpan(PropertyElement cell) {
        return getIndent(cell);
    }

    /**
     * The least width of a cell without content, in twips: the left and right cell margins of its
     * table (CellSpec adds 20 for the text itself).
     */
    static int measure(PropertyElement cell) {
        return getIndent(cell) + getRightMargin(cell);
    }

    /**
     * The number of grid columns a cell spans (its gridSpan); TableLayout2 queues cells spanning
     * more than one column with their first column and walks this many column entries.
     */
    static int count(PropertyElement cell) {
        return cell.getProperties().getGridSpan();
    }

    private static int getRightMargin(PropertyElement cell) {
        DocumentContext3 table = (DocumentContext3) cell.getAncestorOfType(5);
        return table != null ? (int) Math.round(table.getPaddingRight() * 20.0) : 0;
    }
}
