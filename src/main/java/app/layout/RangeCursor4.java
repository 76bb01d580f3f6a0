/*
 * Base grid for a one-dimensional run of count values, laid down a column when wrapping is set
 * (count rows, one column) and across a row otherwise (one row, count columns). A shared index
 * starts at -1: isEmptyRange advances it, hasIndex and isInside move it straight to a position,
 * and reset returns it to -1. Values come through rowAt by position along the run; single-element
 * selections become ConstantCursor objects, and partial runs come from the subclass's createChild.
 */
package app.layout;

abstract class RangeCursor4 extends AbstractMatrixView {
    protected final int count;
    private boolean dirty = false;
    protected int index = -1;
    protected final boolean wrapping;

    /**
     * Builds the sub-run from start with the given length; withOffsets and withBounds call it only
     * when the selection is not the whole run.
     */
    protected abstract Grid createChild(int start, int length);

    @Override
    public void reset(EvalContext context) {
    }

    RangeCursor4(int count, boolean wrapping) {
        this.count = count;
        this.wrapping = wrapping;
    }

    @Override
    public boolean isInside(int row, int column) {
        // Only the coordinate along the run is checked against count, and when it is in range it
        // becomes the new index.
        if (this.wrapping) {
            if (row >= this.count) {
                return false;
            }
            this.index = row;
        } else if (column >= this.count) {
            return false;
        } else {
            this.index = column;
        }
        return true;
    }

    @Override
    public boolean hasIndex(int index) {
        if (index >= this.count) {
            return false;
        }
        this.index = index;
        return true;
    }

    @Override
    public void reset() {
        this.index = -1;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isEmptyRange() {
        // With count 3 and index -1, three calls return true for positions 0, 1 and 2, and the
        // fourth returns false, leaving index at 3.
        this.index++;
        return this.index < this.count;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public boolean isClosed() {
        // A single-element run is both closed and frozen; otherwise a column run is frozen and a
        // row run is closed.
        if (!this.wrapping || this.count == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFrozen() {
        if (this.wrapping || this.count == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBounded() {
        return true;
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int width() {
        // width and endValue give the last column and last row index, so a count of 4 across a row
        // gives 3 and 0.
        return this.wrapping ? 0 : this.count - 1;
    }

    @Override
    public int endValue() {
        return this.wrapping ? this.count - 1 : 0;
    }

    @Override
    public int limit() {
        // limit and stride report the current index as a column or a row position, depending on
        // the layout.
        return this.wrapping ? 0 : this.index;
    }

    @Override
    public int capacity() {
        return this.index;
    }

    @Override
    public int depth() {
        return this.wrapping ? this.count : 1;
    }

    @Override
    public int length2() {
        return this.wrapping ? 1 : this.count;
    }

    @Override
    public int height() {
        return this.count;
    }

    @Override
    public boolean isLinear() {
        return this.count == 1;
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public int stride() {
        return this.wrapping ? this.index : 0;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return rowAt(!this.wrapping ? column : row);
    }

    @Override
    public Grid childAt(int row) {
        return this.wrapping ? new ConstantCursor(valueAt(row, 0)) : this;
    }

    @Override
    public Grid withOffsets(int row, int start, int length, int type) {
        // A column run selects one row, so it reduces to a constant; for a row run, start 1 and
        // length 3 out of 5 calls createChild(1, 3).
        if (this.wrapping) {
            return new ConstantCursor(valueAt(row, 0));
        }
        if (start == 0 && length == this.count) {
            return this;
        }
        if (length == 1) {
            return new ConstantCursor(valueAt(row, start));
        }
        return createChild(start, length);
    }

    @Override
    public Grid subset(int column) {
        return this.wrapping ? this : new ConstantCursor(valueAt(0, column));
    }

    @Override
    public Grid withBounds(int column, int start, int length, int type) {
        if (this.wrapping) {
            if (start == 0 && length == this.count) {
                return this;
            }
            return createChild(start, length);
        }
        return new ConstantCursor(valueAt(0, column));
    }
}
