/*
 * Presents a rows x columns grid in which the cell at matchRow, matchColumn reads as match and
 * every other cell reads as fallback, without storing any cells. One cursor, position, walks the
 * cells in row-major order: reset puts it before the first cell, isEmptyRange steps it forward,
 * and stride, limit and snapshot read the current row, column and value. childAt and subset cut
 * out a single row or column. They give a ConstNode when the match lies outside that row or
 * column, and otherwise a narrower grid whose anchor is shifted by the index. The bound queries
 * shrink to the match cell when the fallback is EmptyValue3.EMPTY.
 */
package app.layout;

/**
 * A rows x columns grid that holds one value (match) at a single position and fallback everywhere
 * else: the result of a lookup over a span where exactly one entry matched (SpanFactory). The
 * anchor is the position of the grid's first cell in the source, kept with whether the row and
 * the column of that anchor are fixed.
 */
class SingleMatchGrid extends AbstractMatrixView {
    private final Operand match;
    private final Operand fallback;
    private final int level;
    private final int rows;
    private final int columns;
    private final int matchRow;
    private final int matchColumn;
    private final int anchorRow;
    private final int anchorColumn;
    private final boolean rowAnchored;
    private final boolean columnAnchored;
    private final boolean flipped;
    /**
     * This is -1 before the walk starts; after that it is the row-major index of the current cell,
     * row * columns + column.
     */
    private int position = -1;

    SingleMatchGrid(Operand match, Operand fallback, int level, int rows, int columns, int matchRow, int matchColumn,
            int anchorRow, int anchorColumn, boolean rowAnchored, boolean columnAnchored, boolean flipped) {
        this.match = match;
        this.fallback = fallback;
        this.level = level;
        this.rows = rows;
        this.columns = columns;
        this.matchRow = matchRow;
        this.matchColumn = matchColumn;
        this.anchorRow = anchorRow;
        this.anchorColumn = anchorColumn;
        this.rowAnchored = rowAnchored;
        this.columnAnchored = columnAnchored;
        this.flipped = flipped;
    }

    private boolean isBlank() {
        return this.rows <= 0 || this.columns <= 0;
    }

    /** Whether only the matching cell holds a value (the fallback is empty). */
    private boolean isSparse() {
        // This is an identity check against the shared empty constant, so an empty operand that is
        // a different object counts as not sparse.
        return this.fallback == EmptyValue3.EMPTY;
    }

    int getAnchorRow() {
        return this.anchorRow;
    }

    int getAnchorColumn() {
        return this.anchorColumn;
    }

    boolean isRowAnchored() {
        return this.rowAnchored;
    }

    boolean isColumnAnchored() {
        return this.columnAnchored;
    }

    @Override
    public int depth() {
        return this.rows;
    }

    @Override
    public int length2() {
        return this.columns;
    }

    @Override
    public int size() {
        return this.level;
    }

    @Override
    public Operand values() {
        return this.match;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return row == this.matchRow && column == this.matchColumn ? this.match : this.fallback;
    }

    @Override
    public Operand snapshot() {
        // Before the first step, the match itself is returned rather than the value of a cell.
        return this.position < 0 ? this.match : this.valueAt(this.stride(), this.limit());
    }

    @Override
    public boolean isEmptyRange() {
        // The walk stops at the last cell. With a 2 x 3 grid, position 5 is the last cell, so
        // position + 1 = 6 reaches the cell count and no step is taken. The method returns true
        // only when it advanced.
        if (this.isBlank() || this.position + 1 >= this.rows * this.columns) {
            return false;
        }
        this.position++;
        return true;
    }

    @Override
    public int stride() {
        // With 3 columns, position 4 gives row 1 here, and limit gives column 4 % 3 = 1.
        return this.position < 0 ? 0 : this.position / this.columns;
    }

    @Override
    public int limit() {
        return this.position < 0 ? 0 : this.position % this.columns;
    }

    @Override
    public void reset() {
        this.position = -1;
    }

    /** The first row holding a value (the match row when the fallback is empty). */
    @Override
    public int maxValue() {
        // -1 marks a grid with no cells. Otherwise the range covers every row unless only the
        // match cell holds a value.
        if (this.isBlank()) {
            return -1;
        }
        return this.isSparse() ? this.matchRow : 0;
    }

    @Override
    public int endValue() {
        if (this.isBlank()) {
            return -1;
        }
        return this.isSparse() ? this.matchRow : this.rows - 1;
    }

    @Override
    public int offset() {
        if (this.isBlank()) {
            return -1;
        }
        return this.isSparse() ? this.matchColumn : 0;
    }

    @Override
    public int width() {
        if (this.isBlank()) {
            return -1;
        }
        return this.isSparse() ? this.matchColumn : this.columns - 1;
    }

    /** Row i as a one-row grid. */
    @Override
    public Grid childAt(int i) {
        // A row without the match is all fallback, so a constant one-row grid stands for it.
        if (i != this.matchRow) {
            return new ConstNode(this.fallback, this.level, 1, this.columns);
        }
        // In the one-row grid the match sits at row 0, and the anchor moves down by i so that it
        // still names this row's place in the source.
        return new SingleMatchGrid(this.match, this.fallback, this.level, 1, this.columns, 0, this.matchColumn,
                this.anchorRow + i, this.anchorColumn, this.rowAnchored, this.columnAnchored, this.flipped);
    }

    /** Column i as a one-column grid. */
    @Override
    public Grid subset(int i) {
        if (i != this.matchColumn) {
            return new ConstNode(this.fallback, this.level, this.rows, 1);
        }
        // In the one-column grid the match keeps its row at column 0, and the anchor moves right
        // by i.
        return new SingleMatchGrid(this.match, this.fallback, this.level, this.rows, 1, this.matchRow, 0,
                this.anchorRow, this.anchorColumn + i, this.rowAnchored, this.columnAnchored, this.flipped);
    }

    @Override
    public boolean isInside(int row, int column) {
        return row >= 0 && row < this.rows && column >= 0 && column < this.columns;
    }

    @Override
    public boolean hasIndex(int index) {
        // Counts the cells as one flat index, rows * columns of them.
        return index >= 0 && index < this.rows * this.columns;
    }

    @Override
    public boolean isFlipped() {
        return this.flipped;
    }

    @Override
    public void setFlag(boolean done) {
    }

    @Override
    public Grid withFormat(EvalContext context) {
        // This builds a new grid with the same fields, and its cursor starts again at -1.
        return new SingleMatchGrid(this.match, this.fallback, this.level, this.rows, this.columns, this.matchRow,
                this.matchColumn, this.anchorRow, this.anchorColumn, this.rowAnchored, this.columnAnchored,
                this.flipped);
    }
}
