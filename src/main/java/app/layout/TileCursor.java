package app.layout;

/**
 * A grid view of rows by columns cells over a constant value grid (a TileGrid, as MatrixFiller and
 * MatrixResult build it): view cell (row, column) is the grid's cell (row + rowOffset, column +
 * columnOffset - start), start being the column the grid row's data begins at (columns, one entry
 * per grid row, when the rows were trimmed one by one; 0 for all rows without it). Cells outside
 * the grid's data, and cells holding the fill value, read as the fill (snapshot()); the walk
 * (isEmptyRange / isInside) visits the other cells row by row. kind is what size() reports (the
 * grid kind, as ConstNode's level). The scroll position, the dynamic-size flags, the width and the
 * last flag are kept as the builder gave them.
 */
class TileCursor extends AbstractMatrixView {
    private final TileGrid source;
    private final int rowOffset;
    private final int columnOffset;
    private final int[] columns;
    private final int rows;
    private final int cols;
    private final int kind;
    private final Operand fill;
    final int scrollRow;
    final int scrollColumn;
    final boolean dynamicRows;
    final boolean dynamicColumns;
    final int capacityWidth;
    final boolean trailing;

    private boolean marked;
    private int row = -1;
    private int column = -1;

    private boolean bounded;
    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;

    TileCursor(TileGrid source, int rowOffset, int columnOffset, int[] columns, int rows, int cols, int kind,
               Operand fill, int scrollRow, int scrollColumn, boolean dynamicRows, boolean dynamicColumns,
               int capacityWidth, boolean trailing) {
        this.source = source;
        this.rowOffset = rowOffset;
        this.columnOffset = columnOffset;
        this.columns = columns;
        this.rows = rows;
        this.cols = cols;
        this.kind = kind;
        this.fill = fill == null ? EmptyValue3.EMPTY : fill;
        this.scrollRow = scrollRow;
        this.scrollColumn = scrollColumn;
        this.dynamicRows = dynamicRows;
        this.dynamicColumns = dynamicColumns;
        this.capacityWidth = capacityWidth;
        this.trailing = trailing;
    }

    /** The grid column of view column c in grid row r (may be outside the row). */
    private int gridColumn(int r, int c) {
        int start = this.columns != null && r >= 0 && r < this.columns.length ? this.columns[r] : 0;
        return c + this.columnOffset - start;
    }

    /** The first view column of grid row r's data and the column after its last. */
    private int[] viewSpan(int gridRow) {
        int start = this.columns != null && gridRow < this.columns.length ? this.columns[gridRow] : 0;
        int from = start - this.columnOffset;
        int to = from + this.source.rowLength(gridRow);
        return new int[] {Math.max(0, from), Math.min(this.cols, to)};
    }

    private boolean isData(int r, int c) {
        int gr = r + this.rowOffset;
        if (gr < 0 || gr >= this.source.rowCount()) {
            return false;
        }
        int gc = gridColumn(gr, c);
        return gc >= 0 && gc < this.source.rowLength(gr);
    }

    @Override
    public Operand valueAt(int i, int j) {
        if (!isData(i, j)) {
            return this.fill;
        }
        int gr = i + this.rowOffset;
        return this.source.cellAt(gr, gridColumn(gr, j));
    }

    @Override
    public Operand values() {
        return this.row < 0 ? this.fill : valueAt(this.row, this.column);
    }

    @Override
    public Operand snapshot() {
        return this.fill;
    }

    @Override
    public int depth() {
        return this.rows;
    }

    @Override
    public int length2() {
        return this.cols;
    }

    @Override
    public int size() {
        return this.kind;
    }

    @Override
    public int stride() {
        return this.row;
    }

    @Override
    public int limit() {
        return this.column;
    }

    @Override
    public void reset() {
        this.row = -1;
        this.column = -1;
    }

    /** Moves to the first cell at or after (i, offset), row by row, that holds a value other than the fill. */
    @Override
    public boolean isInside(int i, int offset) {
        for (int r = Math.max(0, i); r < this.rows; r++) {
            int gr = r + this.rowOffset;
            if (gr < 0) {
                continue;
            }
            if (gr >= this.source.rowCount()) {
                break;
            }
            int[] span = viewSpan(gr);
            int from = Math.max(span[0], r == i ? offset : 0);
            for (int c = from; c < span[1]; c++) {
                if (!this.source.matches(gr, gridColumn(gr, c), this.fill)) {
                    this.row = r;
                    this.column = c;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasIndex(int i) {
        return this.cols > 0 && isInside(i / this.cols, i % this.cols);
    }

    @Override
    public boolean isEmptyRange() {
        if (this.row < 0) {
            return isInside(0, 0);
        }
        if (this.column + 1 < this.cols) {
            return isInside(this.row, this.column + 1);
        }
        return isInside(this.row + 1, 0);
    }

    private void computeBounds() {
        if (this.bounded) {
            return;
        }
        int savedRow = this.row;
        int savedColumn = this.column;
        this.firstRow = -1;
        this.lastRow = -1;
        this.firstColumn = -1;
        this.lastColumn = -1;
        reset();
        while (isEmptyRange()) {
            if (this.firstRow < 0) {
                this.firstRow = this.row;
            }
            this.lastRow = this.row;
            if (this.firstColumn < 0 || this.column < this.firstColumn) {
                this.firstColumn = this.column;
            }
            if (this.column > this.lastColumn) {
                this.lastColumn = this.column;
            }
        }
        this.bounded = true;
        this.row = savedRow;
        this.column = savedColumn;
    }

    /** The bounds are always known: they come from one walk over the grid's data. */
    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int maxValue() {
        computeBounds();
        return this.firstRow;
    }

    @Override
    public int endValue() {
        computeBounds();
        return this.lastRow;
    }

    @Override
    public int offset() {
        computeBounds();
        return this.firstColumn;
    }

    @Override
    public int width() {
        computeBounds();
        return this.lastColumn;
    }

    /** Row i, as a row. */
    @Override
    public Grid childAt(int i) {
        return withFlags(i * this.cols, this.cols, false, this.kind);
    }

    /** Column i. */
    @Override
    public Grid subset(int i) {
        return new ColumnFilter(this, new int[] {i}, false);
    }

    @Override
    public void setFlag(boolean locked) {
        this.marked = locked;
    }

    @Override
    public boolean isFlipped() {
        return this.marked;
    }

    /** Constant values need no context: the view itself. */
    @Override
    public Grid withFormat(EvalContext context) {
        return this;
    }
}
