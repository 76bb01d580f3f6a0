package app.core;

/**
 * A table cell of the tagged-PDF structure tree: whether it heads its row and/or its column
 * (then it is a /TH, otherwise a /TD) and how many columns and rows it spans.
 */
public final class TableCellNode extends Position {
    private final boolean rowHeader;
    private final boolean columnHeader;
    private final int columnSpan;
    private final int rowSpan;

    public TableCellNode(boolean rowHeader, boolean columnHeader, int columnSpan, int rowSpan) {
        this.rowHeader = rowHeader;
        this.columnHeader = columnHeader;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /** The cell heads its row (/Scope /Row). */
    public final boolean isRowHeader() {
        return rowHeader;
    }

    /** The cell heads its column (/Scope /Column). */
    public final boolean isColumnHeader() {
        return columnHeader;
    }

    /** Same as {@link #isRowHeader()}. */
    public final boolean isHeaderRow() {
        return rowHeader;
    }

    /** Same as {@link #isColumnHeader()}. */
    public final boolean isHeaderColumn() {
        return columnHeader;
    }

    public final int getColumnSpan() {
        return columnSpan;
    }

    public final int getRowSpan() {
        return rowSpan;
    }

    /** The visitor opens the cell (a /TD or /TH element), visits its content and closes it. */
    @Override
    public void accept(TreeVisitor visitor) {
        visitor.addText(this);
        super.accept(visitor);
        visitor.popText();
    }
}
