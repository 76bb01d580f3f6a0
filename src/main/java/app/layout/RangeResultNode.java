package app.layout;

/**
 * A range of rows by columns cells that all hold the fill value except one, the cell at (row,
 * column): what a one-line slice of a cell grid or array gives when a single cell in it differs
 * from the fill (GridCursor, SpanCursor2). It walks like ConstNode, row by row; the size tag is the
 * type code the values were made for.
 */
class RangeResultNode extends AbstractMatrixView {
    private final Operand cell;
    private final Operand fill;
    private final int level;
    private final int rows;
    private final int columns;
    private final int row;
    private final int column;

    /** Where the slice starts in the grid it was cut from (-1 when not known), kept with it. */
    private final int baseRow;
    private final int baseColumn;

    /** The growth and wrap flags of the slice's source, kept with it. */
    private final boolean dynamicRows;
    private final boolean dynamicColumns;
    private final boolean wrapsAround;

    /** The cell the walk is on, as a row-major index; -1 before the first. */
    private int position = -1;

    RangeResultNode(Operand cell, Operand fill, int level, int rows, int columns, int row, int column,
            int baseRow, int baseColumn, boolean dynamicRows, boolean dynamicColumns, boolean wrapsAround) {
        this.cell = cell;
        this.fill = fill;
        this.level = level;
        this.rows = rows;
        this.columns = columns;
        this.row = row;
        this.column = column;
        this.baseRow = baseRow;
        this.baseColumn = baseColumn;
        this.dynamicRows = dynamicRows;
        this.dynamicColumns = dynamicColumns;
        this.wrapsAround = wrapsAround;
    }

    /** Whether only the differing cell is occupied (the fill is the empty value). */
    private boolean sparse() {
        return this.fill == EmptyValue3.EMPTY;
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

    /** The value the range is filled with. */
    @Override
    public Operand values() {
        return this.fill;
    }

    @Override
    public Operand valueAt(int r, int c) {
        return r == this.row && c == this.column ? this.cell : this.fill;
    }

    /** The value of the cell the walk is on. */
    @Override
    public Operand snapshot() {
        return this.position < 0 ? this.fill : this.valueAt(this.stride(), this.limit());
    }

    /**
     * Moves the walk to the next cell; false once every cell was visited. Over an empty fill only
     * the differing cell is visited.
     */
    @Override
    public boolean isEmptyRange() {
        if (this.sparse()) {
            int only = this.row * this.columns + this.column;
            if (this.position >= only) {
                return false;
            }
            this.position = only;
            return true;
        }
        if (this.position + 1 >= this.rows * this.columns) {
            return false;
        }
        this.position++;
        return true;
    }

    /** The row of the cell the walk is on. */
    @Override
    public int stride() {
        return this.position < 0 ? 0 : this.position / this.columns;
    }

    /** The column of the cell the walk is on. */
    @Override
    public int limit() {
        return this.position < 0 ? 0 : this.position % this.columns;
    }

    @Override
    public void reset() {
        this.position = -1;
    }

    /** The first occupied row. */
    @Override
    public int maxValue() {
        return this.sparse() ? this.row : 0;
    }

    /** The last occupied row. */
    @Override
    public int endValue() {
        return this.sparse() ? this.row : this.rows - 1;
    }

    /** The first occupied column. */
    @Override
    public int offset() {
        return this.sparse() ? this.column : 0;
    }

    /** The last occupied column. */
    @Override
    public int width() {
        return this.sparse() ? this.column : this.columns - 1;
    }

    /** Row i: the row with the differing cell, or a row of the fill. */
    @Override
    public Grid childAt(int i) {
        if (i == this.row) {
            return new RangeResultNode(this.cell, this.fill, this.level, 1, this.columns, 0, this.column,
                    this.baseRow, this.baseColumn, this.dynamicRows, this.dynamicColumns, this.wrapsAround);
        }
        return new ConstNode(this.fill, this.level, 1, this.columns);
    }

    /** Column i: the column with the differing cell, or a column of the fill. */
    @Override
    public Grid subset(int i) {
        if (i == this.column) {
            return new RangeResultNode(this.cell, this.fill, this.level, this.rows, 1, this.row, 0,
                    this.baseRow, this.baseColumn, this.dynamicRows, this.dynamicColumns, this.wrapsAround);
        }
        return new ConstNode(this.fill, this.level, this.rows, 1);
    }

    @Override
    public boolean isInside(int r, int c) {
        boolean inside = r >= 0 && r < this.rows && c >= 0 && c < this.columns;
        if (inside) {
            this.position = r * this.columns + c - 1;
            inside = this.isEmptyRange();
        }
        return inside;
    }

    @Override
    public boolean hasIndex(int index) {
        boolean inside = index >= 0 && index < this.rows * this.columns;
        if (inside) {
            this.position = index - 1;
            inside = this.isEmptyRange();
        }
        return inside;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    /** The values are held by reference only; there is no cache to release. */
    @Override
    public void setFlag(boolean done) {
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new RangeResultNode(this.cell, this.fill, this.level, this.rows, this.columns, this.row, this.column,
                this.baseRow, this.baseColumn, this.dynamicRows, this.dynamicColumns, this.wrapsAround);
    }
}
