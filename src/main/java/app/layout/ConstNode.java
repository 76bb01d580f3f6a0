package app.layout;

/**
 * A range of rows by columns cells that all hold the same value: the result of an operation whose
 * value does not depend on the cell (an error for a whole array argument, a comparison with a
 * fixed answer, a padding fill). The walk visits every cell row by row; the size tag is the type
 * code the value was made for, as ConstantCursor keeps it.
 */
class ConstNode extends AbstractMatrixView {
    private final Operand node;
    private final int level;
    private final int rows;
    private final int columns;
    /** The cell the walk is on, as a row-major index; -1 before the first. */
    private int position = -1;

    ConstNode(Operand node, int level, int rows, int columns) {
        this.node = node;
        this.level = level;
        this.rows = rows;
        this.columns = columns;
    }

    /** A constant grid that keeps the validity of the grid it stands for (isValid). */
    ConstNode(Operand node, int level, int rows, int columns, boolean valid) {
        this(node, level, rows, columns);
        this.valid = valid;
    }

    /** Whether the grid this one stands for was valid (false unless given). */
    private boolean valid;

    @Override
    public boolean isValid() {
        return this.valid;
    }

    private boolean isBlank() {
        return this.node == EmptyValue3.EMPTY || this.rows <= 0 || this.columns <= 0;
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
        return this.node;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.node;
    }

    @Override
    public Operand snapshot() {
        return this.node;
    }

    /** Moves the walk to the next cell; false once every cell was visited. */
    @Override
    public boolean isEmptyRange() {
        if (this.isBlank() || this.position + 1 >= this.rows * this.columns) {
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

    /** The first occupied row; -1 when no cell is occupied. */
    @Override
    public int maxValue() {
        return this.isBlank() ? -1 : 0;
    }

    /** The last occupied row. */
    @Override
    public int endValue() {
        return this.isBlank() ? -1 : this.rows - 1;
    }

    /** The first occupied column. */
    @Override
    public int offset() {
        return this.isBlank() ? -1 : 0;
    }

    /** The last occupied column. */
    @Override
    public int width() {
        return this.isBlank() ? -1 : this.columns - 1;
    }

    /** Row i, one row of the same value. */
    @Override
    public Grid childAt(int i) {
        return new ConstNode(this.node, this.level, 1, this.columns);
    }

    /** Column i, one column of the same value. */
    @Override
    public Grid subset(int i) {
        return new ConstNode(this.node, this.level, this.rows, 1);
    }

    @Override
    public boolean isInside(int row, int column) {
        boolean inside = row >= 0 && row < this.rows && column >= 0 && column < this.columns;
        if (inside) {
            this.position = row * this.columns + column - 1;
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

    /** A constant holds no cells or cache to release, so marking it done changes nothing. */
    @Override
    public void setFlag(boolean done) {
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new ConstNode(this.node, this.level, this.rows, this.columns, this.valid);
    }
}
