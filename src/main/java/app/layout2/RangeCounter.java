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

    /** The width of a cell less its table's left and right cell margins, in twips; never negative. */
    static int getAvailableWidth(PropertyElement cell) {
        return Math.max(0, cell.getProperties().getStyleH() - getIndent(cell) - getRightMargin(cell));
    }

    /** The left cell margin of the table the cell belongs to, in twips (0 outside a table). */
    static int getIndent(PropertyElement cell) {
        DocumentContext3 table = (DocumentContext3) cell.getAncestorOfType(5);
        return table != null ? (int) Math.round(table.getPaddingLeft() * 20.0) : 0;
    }

    private static int getRightMargin(PropertyElement cell) {
        DocumentContext3 table = (DocumentContext3) cell.getAncestorOfType(5);
        return table != null ? (int) Math.round(table.getPaddingRight() * 20.0) : 0;
    }
}
