package app.layout2;

/**
 * The table state of a paragraph as its paragraph properties give it: the table nesting depth
 * (0 outside tables), whether the paragraph mark ends a row (tableTerminator), and for nested
 * tables whether it ends a cell or a row of the inner table.
 */
final class ParagraphState {
    int tableDepth;
    boolean tableTerminator;
    boolean innerTableCell;
    boolean innerTableTerminator;

    /**
     * True when the paragraph mark ends a table row: tableTerminator at depth 1, or
     * innerTableTerminator inside a nested table.
     */
    final boolean isRowEnd() {
        return this.tableDepth > 1 ? this.innerTableTerminator : this.tableTerminator;
    }

    /**
     * True when the paragraph mark ends a cell of a nested table; outer cells end with a cell
     * mark character instead.
     */
    final boolean isCellEnd() {
        return this.tableDepth > 1 && this.innerTableCell;
    }
}
