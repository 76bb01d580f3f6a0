package app.layout;

/**
 * Base of the ranges that follow another range (grid) with a cursor of their own: the shape is
 * rows by columns (by default the shape of grid), the cursor position is row and column, and the
 * settings that belong to the cells themselves (size, setFlag, isFlipped) come from grid.
 * Subclasses answer the walk: isEmptyRange, isInside, values and withFormat.
 */
abstract class CursorBase extends AbstractMatrixView {

    /** The range followed. */
    protected final Grid grid;

    /** Number of rows. */
    protected final int rows;

    /** Number of columns. */
    protected final int columns;

    /** Row of the cursor. */
    protected int row;

    /** Column of the cursor; -1 before the first step of a walk. */
    protected int column = -1;

    CursorBase(Grid grid) {
        this(grid, grid.depth(), grid.length2());
    }

    CursorBase(Grid grid, int rows, int columns) {
        this.grid = grid;
        this.rows = rows;
        this.columns = columns;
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
    public int height() {
        return this.rows * this.columns;
    }

    @Override
    public int size() {
        return this.grid.size();
    }

    @Override
    public void setFlag(boolean locked) {
        this.grid.setFlag(locked);
    }

    @Override
    public boolean isFlipped() {
        return this.grid.isFlipped();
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
    public int capacity() {
        return this.row * this.columns + this.column;
    }

    @Override
    public int maxValue() {
        return this.rows > 0 ? 0 : -1;
    }

    @Override
    public int endValue() {
        return this.rows - 1;
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public int width() {
        return this.columns - 1;
    }

    @Override
    public Operand valueAt(int i, int j) {
        // Outside the shape there is no cell.
        if (i < 0 || i >= this.rows || j < 0 || j >= this.columns) {
            return ErrorValue.NA;
        }
        return this.grid.valueAt(i, j);
    }

    @Override
    public Operand rowAt(int index) {
        if (this.columns <= 0) {
            return ErrorValue.NA;
        }
        return valueAt(index / this.columns, index % this.columns);
    }

    @Override
    public Grid childAt(int i) {
        // One column: row i is a single cell. Otherwise row i is the run of linear indexes
        // i * columns up to (i + 1) * columns.
        if (this.columns == 1) {
            return new ConstantCursor(valueAt(i, 0), this.size());
        }
        return withFlags(i * this.columns, this.columns, false, this.size());
    }

    @Override
    public Grid subset(int j) {
        // One row: column j is a single cell. Otherwise it is column j of the followed range.
        if (this.rows == 1) {
            return new ConstantCursor(valueAt(0, j), this.size());
        }
        return this.grid.subset(j);
    }

    @Override
    public boolean hasIndex(int i) {
        if (this.columns <= 0) {
            return false;
        }
        return isInside(i / this.columns, i % this.columns);
    }

    @Override
    public void reset() {
        // Back before the first cell: the next isEmptyRange() steps onto column 0 of row 0.
        this.grid.reset();
        this.row = 0;
        this.column = -1;
    }
}
