package app.layout2;

import java.util.ArrayList;

/**
 * One row of an HTML table while TableLayout3 builds the cell grid: the tr element with its style,
 * the row group (thead, tbody, tfoot) it belongs to, its cells in column order and its height.
 * Cells a rowspan carries down from an earlier row (TreeNode size 2) and the cells that pad a row
 * out to the table width are held here too.
 */
final class HtmlTableRow {
    private final HtmlElement element;
    private final ComputedStyle style;
    private final HeaderRow group;
    private final ArrayList<TreeNode> cells = new ArrayList<>();
    private double height;

    HtmlTableRow(HtmlElement element, ComputedStyle style, HeaderRow group) {
        this.element = element;
        this.style = style;
        this.group = group;
    }

    final void add(TreeNode cell) {
        this.cells.add(cell);
    }

    final int size() {
        return this.cells.size();
    }

    final TreeNode getCell(int index) {
        return this.cells.get(index);
    }

    /** Puts cell into the slot index (an existing slot: TableLayout3.insertCell shifts cells by it). */
    final void insertAt(int index, TreeNode cell) {
        this.cells.set(index, cell);
    }

    final void removeLast() {
        this.cells.remove(this.cells.size() - 1);
    }

    /**
     * The row group the row stands in; rows compare equal here when they share a thead, tbody or
     * tfoot (null for rows outside any group), and a rowspan does not reach past its group.
     */
    final HeaderRow getDepth() {
        return this.group;
    }

    /**
     * The number of columns the row's own cells take: every slot except those a rowspan carries
     * down from an earlier row.
     */
    final int getMaxSpan() {
        int span = 0;
        for (TreeNode cell : this.cells) {
            if (cell != null && cell.getSize() != 2) {
                span++;
            }
        }
        return span;
    }

    /** The row height in points from the CSS height of its single-row cells; 0 while none set it. */
    final double getHeight() {
        return this.height;
    }

    final void setHeight(double height) {
        this.height = height;
    }
}
