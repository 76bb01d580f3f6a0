/*
 * Walks every cell of a rows by columns area in row-major order while following a delegate grid.
 * The cursor moves only through its own cells. At each cell it checks whether the delegate's
 * present cell is the same one: if so, values come from the delegate's values, otherwise from the
 * delegate's snapshot. isInside places the cursor and asks the delegate for its first cell, and
 * isEmptyRange steps to the next cell. The delegate is advanced only after the cursor has passed
 * the cell it pointed at.
 */
package app.layout;

class RepeatSpan extends CursorBase {
    /** Whether the followed range still has a present cell (its walk is not over). */
    private boolean inside;
    /** Whether the followed range's present cell is the cell under this cursor. */
    private boolean matched;
    /** Row of the followed range's present cell. */
    private int startRow;
    /** Column of the followed range's present cell. */
    private int startColumn;

    public RepeatSpan(Grid delegate, int rowCount, int columnCount) {
        super(delegate, rowCount, columnCount);
    }

    @Override
    public int firstIndex() {
        return 0;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int lastIndex() {
        // Counts every cell of the area, minus one; for example, 3 rows and 4 columns give 11.
        return this.rows * this.columns - 1;
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int endValue() {
        return this.rows - 1;
    }

    @Override
    public int width() {
        return this.columns - 1;
    }

    @Override
    public Operand values() {
        // Matched cells take the delegate's live values, and all other cells take its snapshot.
        return this.matched ? this.grid.values() : this.grid.snapshot();
    }

    @Override
    public Grid reversed() {
        Grid reversedDelegate = this.grid.reversed();
        // A delegate with no reversed form makes this cursor have none either.
        return reversedDelegate == null ? null : new RepeatSpan(reversedDelegate, this.rows, this.columns);
    }

    @Override
    public Operand snapshot() {
        return ErrorValue.NA;
    }

    @Override
    public Operand asArray() {
        return ErrorValue.NA;
    }

    /**
     * Any row inside the area returns true, whether or not the delegate has a cell there, and the
     * delegate's answer only sets the tracking fields.
     */
    @Override
    public boolean isInside(int row, int column) {
        this.row = row;
        this.column = column;
        if (row >= this.rows) {
            return false;
        } else {
            if (this.grid.isInside(row, column)) {
                this.inside = true;
                // The delegate's stride and limit are read as the row and column of its present
                // cell.
                this.startRow = this.grid.stride();
                this.startColumn = this.grid.limit();
                if (this.startRow == this.row && this.startColumn == this.column) {
                    this.matched = true;
                    return true;
                }
            } else {
                this.inside = false;
            }

            this.matched = false;
            return true;
        }
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new RepeatSpan(this.grid.withFormat(context), this.rows, this.columns);
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public boolean isEmptyRange() {
        // Steps in row-major order. For example, with 3 columns the cursor goes from (0,2) to
        // (1,0). Stepping past the last row returns false and ends the walk.
        ++this.column;
        if (this.column >= this.columns) {
            ++this.row;
            if (this.row >= this.rows) {
                return false;
            }

            this.column = 0;
        }

        if (this.matched) {
            // The delegate is advanced only when its present cell was just used, so it never runs
            // ahead of the cursor.
            if (this.grid.isEmptyRange()) {
                this.startRow = this.grid.stride();
                this.startColumn = this.grid.limit();
                if (this.startColumn == this.column && this.startRow == this.row) {
                    return true;
                }
            } else {
                this.inside = false;
            }

            this.matched = false;
        } else if (this.inside && this.startColumn == this.column && this.startRow == this.row) {
            this.matched = true;
        }

        return true;
    }
}
