/*
 * Presents a wrapped grid as a one-dimensional table whose orientation is fixed at construction by
 * the grid's frozen state: frozen tables read down column 0, others along row 0. Positions at or
 * beyond the cursor's height, captured once as limit, yield ErrorValue.NA. Reset clears the
 * wrapped grid, sets count and lastIndex to -1 and marks the table dirty.
 */
package app.layout;

abstract class AbstractTable extends CursorBase {
    protected boolean dirty;
    protected int lastIndex;
    protected int count;
    protected final int size;
    protected final boolean fixed;
    protected final int limit;

    public AbstractTable(Grid cursor, int size) {
        super(cursor);
        this.size = size;
        this.fixed = this.grid.isFrozen();
        this.limit = cursor.height();
    }

    @Override
    public boolean isClosed() {
        return !fixed;
    }

    @Override
    public int depth() {
        return fixed ? size : 1;
    }

    @Override
    public boolean isFrozen() {
        return fixed;
    }

    @Override
    public int height() {
        return size;
    }

    @Override
    public int stride() {
        return fixed ? count : 0;
    }

    @Override
    public int capacity() {
        return count;
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Operand rowAt(int row) {
        return row < limit ? this.grid.rowAt(row) : ErrorValue.NA;
    }

    @Override
    public Grid childAt(int index) {
        return fixed ? new ConstantCursor(valueAt(index, 0), this.size()) : this;
    }

    @Override
    public Operand valueAt(int row, int col) {
        if (fixed) {
            // Example: with limit 3, valueAt(2, 5) reads row 2 of column 0 and valueAt(3, 0) gives
            // NA; col is ignored here.
            return row < limit ? this.grid.valueAt(row, 0) : ErrorValue.NA;
        } else {
            return col < limit ? this.grid.valueAt(0, col) : ErrorValue.NA;
        }
    }

    @Override
    public Grid subset(int index) {
        if (fixed) {
            return this;
        } else {
            return new ConstantCursor(this.valueAt(0, index), this.size());
        }
    }

    @Override
    public boolean isInside(int row, int col) {
        // Only the index along the table's orientation is checked; the other coordinate is
        // ignored.
        return hasIndex(fixed ? row : col);
    }

    @Override
    public void reset() {
        this.grid.reset();
        this.count = -1;
        this.dirty = true;
        this.lastIndex = -1;
    }

    @Override
    public int length2() {
        return fixed ? 1 : size;
    }

    @Override
    public int limit() {
        return fixed ? 0 : count;
    }
}
