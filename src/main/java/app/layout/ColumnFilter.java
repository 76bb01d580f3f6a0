package app.layout;

import java.util.Arrays;

/**
 * View of the columns of a grid that are selected by a list of column indexes (the column
 * counterpart of IndexCursor): view column j is the grid's column indexes[j]; the rows are the
 * grid's. The walk (isEmptyRange / isInside) visits the present cells of the selected columns row
 * by row, in the order of the list; unordered marks a list that is not ascending (or repeats an
 * index), so a probe that finds nothing further in the grid cannot end a row early.
 */
class ColumnFilter extends SpanDecorator {
    private final int[] indexes;
    private final boolean unordered;

    /** The cursor: the grid row and the view column; -1 before the walk starts. */
    private int row = -1;
    private int column = -1;

    /** The occupied bounds, once computed: first/last row, first/last view column, first/last cell. */
    private boolean bounded;
    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;
    private int firstCell;
    private int lastCell;

    ColumnFilter(Grid grid, int[] indexes, boolean unordered) {
        super(grid);
        this.indexes = indexes;
        this.unordered = unordered;
    }

    @Override
    protected Grid wrap(Grid grid) {
        return new ColumnFilter(grid, this.indexes, this.unordered);
    }

    @Override
    public int length2() {
        return this.indexes.length;
    }

    @Override
    public int size() {
        return this.inner.depth() * this.indexes.length;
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
    public Operand valueAt(int i, int j) {
        return this.inner.valueAt(i, this.indexes[j]);
    }

    /** Column i of the view is the grid's column indexes[i]. */
    @Override
    public Grid subset(int i) {
        return this.inner.subset(this.indexes[i]);
    }

    /** Rows rowIndex .. rowIndex + rows of the view's columns colIndex .. colIndex + columns. */
    @Override
    public Grid withRegion(int rowIndex, int colIndex, int rows, int columns) {
        int[] selected = Arrays.copyOfRange(this.indexes, colIndex, Math.min(this.indexes.length, colIndex + columns));
        return new ColumnFilter(this.inner.withRegion(rowIndex, 0, rows, this.inner.length2()), selected, this.unordered);
    }

    @Override
    public void reset() {
        this.row = -1;
        this.column = -1;
        this.inner.reset();
    }

    @Override
    public boolean hasIndex(int position) {
        int columns = this.indexes.length;
        return isInside(position / columns, position % columns);
    }

    /**
     * Moves to the first present cell at or after row i, view column offset (row by row, each row's
     * columns in the list's order); false when none is left.
     */
    @Override
    public boolean isInside(int i, int offset) {
        int r = i;
        int k0 = offset;
        int rows = this.inner.depth();
        while (r < rows) {
            boolean more = false;
            for (int k = k0; k < this.indexes.length; k++) {
                int c = this.indexes[k];
                if (!this.inner.isInside(r, c)) {
                    // nothing at or after (r, c): with ascending columns nothing further at all
                    if (!this.unordered) {
                        return false;
                    }
                    continue;
                }
                more = true;
                if (this.inner.stride() == r && this.inner.limit() == c) {
                    this.row = r;
                    this.column = k;
                    return true;
                }
            }
            if (!more || r + 1 >= rows || !this.inner.isInside(r + 1, 0)) {
                return false;
            }
            // skip the rows without any present cell
            r = this.inner.stride();
            k0 = 0;
        }
        return false;
    }

    /** Moves to the next present cell; false at the end. */
    @Override
    public boolean isEmptyRange() {
        if (this.row < 0) {
            return isInside(0, 0);
        }
        if (this.column + 1 < this.indexes.length) {
            return isInside(this.row, this.column + 1);
        }
        return this.row + 1 < this.inner.depth() && isInside(this.row + 1, 0);
    }

    /** Walks the view once to find its occupied bounds; the cursor is put back afterwards. */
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
        this.firstCell = -1;
        this.lastCell = -1;
        int columns = this.indexes.length;
        this.row = -1;
        this.column = -1;
        while (isEmptyRange()) {
            int cell = this.row * columns + this.column;
            if (this.firstRow < 0) {
                this.firstRow = this.row;
                this.firstCell = cell;
            }
            this.lastRow = this.row;
            this.lastCell = cell;
            if (this.firstColumn < 0 || this.column < this.firstColumn) {
                this.firstColumn = this.column;
            }
            if (this.column > this.lastColumn) {
                this.lastColumn = this.column;
            }
        }
        this.bounded = true;
        if (savedRow >= 0) {
            isInside(savedRow, savedColumn);
        } else {
            this.row = -1;
            this.column = -1;
            this.inner.reset();
        }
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

    @Override
    public int firstIndex() {
        computeBounds();
        return this.firstCell;
    }

    @Override
    public int lastIndex() {
        computeBounds();
        return this.lastCell;
    }
}
