/*
 * A row-major cursor over a fixed grid of rowCount by colCount cells, with row and col as the
 * current cell. isEmptyRange steps one cell forward and returns false once it runs off the last
 * row. hasIndex and isInside jump to a flat index or to a row and column, and they move the cursor
 * only when they return true. reset puts the cursor back before the first cell. The shape queries
 * are derived from the two dimensions alone.
 */
package app.layout;

abstract class GridIterator extends AbstractMatrixView {
    protected final int rowCount;
    protected final int colCount;
    protected int row;
    protected int col;
    private boolean flag;

    GridIterator(int rows, int cols) {
        this.row = 0;
        // Column -1 makes the first isEmptyRange land on row 0, column 0.
        this.col = -1;
        this.flag = false;
        this.rowCount = rows;
        this.colCount = cols;
    }

    @Override
    public boolean isLinear() {
        return this.rowCount == 1 && this.colCount == 1;
    }

    @Override
    public boolean isClosed() {
        return this.rowCount == 1;
    }

    @Override
    public boolean isFrozen() {
        return this.colCount == 1;
    }

    @Override
    public boolean isBounded() {
        return true;
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public int endValue() {
        // Index of the last row; width is the matching last column index.
        return this.rowCount -1;
    }

    @Override
    public int depth() {
        return this.rowCount;
    }

    @Override
    public int length2() {
        return this.colCount;
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int width() {
        return this.colCount -1;
    }

    @Override
    public int limit() {
        return this.col;
    }

    @Override
    public int stride() {
        return this.row;
    }

    public int getRowEndIndex() {
        // Flat index just past the current row: row 2 of a 5-column grid gives 15.
        return this.row * this.colCount + this.colCount;
    }

    @Override
    public boolean isDirty() {
        return this.flag;
    }

    @Override
    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    @Override
    public void reset(final EvalContext context) {
    }

    @Override
    public int height() {
        // Total cell count, rows times columns.
        return this.rowCount * this.colCount;
    }

    @Override
    public boolean isInside(final int n, final int nCol) {
        // A column at or past the end wraps to column 0 of the next row: in a 3-by-5 grid, (1, 5)
        // moves to (2, 0), while (2, 5) returns false and leaves the position as it was.
        if (nCol >= this.colCount) {
            final int nRow = n + 1;
            if (nRow >= this.rowCount) {
                return false;
            }
            this.row = nRow;
            this.col =0;
        }
        else {
            if (n >= this.rowCount) {
                return false;
            }
            this.row = n;
            this.col =nCol;
        }
        return true;
    }

    @Override
    public boolean hasIndex(final int n) {
        // The flat index is split row-major, so colCount must be positive: 7 in a 3-column grid
        // gives row 2, column 1.
        final int n2 = n / this.colCount;
        if (n2 >= this.rowCount) {
            return false;
        }
        this.row = n2;
        this.col =n % this.colCount;
        return true;
    }

    @Override
    public boolean isEmptyRange() {
        // After the last cell, row equals rowCount, so every later call returns false here without
        // changing col.
        if (this.row >= this.rowCount) {
            return false;
        }
        if (++this.col >= this.colCount) {
            ++this.row;
            if (this.row >= this.rowCount) {
                return false;
            }
            this.col =0;
        }
        return true;
    }

    @Override
    public void reset() {
        this.row = 0;
        this.col = -1;
    }
}
