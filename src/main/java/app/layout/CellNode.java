/*
 * Singly linked node holding a cell range, matched by its top-left row and column.
 */
package app.layout;

class CellNode {
    CellNode next;
    CellRange cell;

    CellNode(CellRange cellReference) {
        this.cell = cellReference;
    }

    boolean matches(int row, int column) {
        return this.cell.firstRow == row && this.cell.firstColumn == column;
    }
}
