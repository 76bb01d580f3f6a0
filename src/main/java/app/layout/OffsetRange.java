package app.layout;

/**
 * A one-dimensional range of count2 cells (a row when sparse, else a column) over a sorted array
 * of positions: the cells the subclass selects from indices, shifted by offset, hold end, all
 * others start. The walk (isEmptyRange, hasIndex) visits only the selected cells, so start is the
 * value of the cells it skips. cursor .. mark (exclusive) are the entries of indices that reach
 * into the window, and lastIndex is the entry the walk stands on (mark when none).
 */
abstract class OffsetRange extends AbstractMatrixView {

    /** Value of the cells that are not selected. */
    protected final Operand start;
    /** Value of the selected cells. */
    protected final Operand end;
    /** Type code of the values, handed on to the single-cell views. */
    protected final int count;
    /** The sorted positions the selection is made of. */
    protected final int[] indices;
    /** Position of the first cell of the window in indices' terms. */
    protected int offset;
    /** Number of cells of the window. */
    protected final int count2;
    /** The window is a row; otherwise a column. */
    protected final boolean sparse;
    /** The position of the evaluation the range was made for. */
    protected final int mark2;
    /** Passed on to the sub-ranges unchanged. */
    protected final boolean reversed;
    /** First entry of indices reaching into the window. */
    protected int cursor;
    /** One past the last entry of indices reaching into the window. */
    protected int mark;
    /** The entry the walk stands on; mark when none. */
    protected int lastIndex;
    private boolean dirty;

    protected OffsetRange(Operand start, Operand end, int count, int[] indices, boolean sparse, int offset, int count2,
            int mark2, boolean reversed, int[] state) {
        this.start = start;
        this.end = end;
        this.count = count;
        this.indices = indices;
        this.sparse = sparse;
        this.offset = offset;
        this.count2 = count2;
        this.mark2 = mark2;
        this.reversed = reversed;
        this.setRange(state);
    }

    /** A copy sharing indices; the walk position is copied, the done flag is not. */
    protected OffsetRange(OffsetRange other) {
        this.start = other.start;
        this.end = other.end;
        this.count = other.count;
        this.indices = other.indices;
        this.sparse = other.sparse;
        this.offset = other.offset;
        this.count2 = other.count2;
        this.mark2 = other.mark2;
        this.reversed = other.reversed;
        this.cursor = other.cursor;
        this.mark = other.mark;
        this.lastIndex = other.lastIndex;
    }

    /**
     * The window state of single positions: res[0] and res[1] the entries of indices from base up
     * to base + region (exclusive), res[2] and res[3] the first and last selected cell relative to
     * base, both -1 when none is.
     */
    static void fillRange(int[] indices, int base, int region, int[] res) {
        res[0] = lowerBound(indices, 0, indices.length, base);
        res[1] = lowerBound(indices, res[0], indices.length, base + region);
        if (res[0] < res[1]) {
            res[2] = indices[res[0]] - base;
            res[3] = indices[res[1] - 1] - base;
        } else {
            res[2] = res[3] = -1;
        }
    }

    /** The first entry from from up to to (exclusive) that is not below value. */
    private static int lowerBound(int[] values, int from, int to, int value) {
        int found = java.util.Arrays.binarySearch(values, from, to, value);
        if (found < 0) {
            return -found - 1;
        }
        // binarySearch may land on any of equal entries; the first one counts.
        while (found > from && values[found - 1] == value) {
            found--;
        }
        return found;
    }

    /** Takes a window state (see fillRange); the walk is put past the end. */
    protected void setRange(int[] repr) {
        this.cursor = repr[0];
        this.mark = repr[1];
        this.lastIndex = this.mark;
    }

    /** Computes the window state again from offset and count2. */
    protected abstract void recomputeRange();

    /** The range of toIncrement cells starting base cells into this one. */
    protected abstract OffsetRange subrange(int base, int toIncrement);

    @Override
    public int depth() {
        return this.sparse ? 1 : this.count2;
    }

    @Override
    public int length2() {
        return this.sparse ? this.count2 : 1;
    }

    @Override
    public int height() {
        return this.count2;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int stride() {
        return this.sparse ? 0 : this.capacity();
    }

    @Override
    public int limit() {
        return this.sparse ? this.capacity() : 0;
    }

    @Override
    public int maxValue() {
        return this.firstIndex() < 0 ? -1 : (this.sparse ? 0 : this.firstIndex());
    }

    @Override
    public int endValue() {
        return this.lastIndex() < 0 ? -1 : (this.sparse ? 0 : this.lastIndex());
    }

    @Override
    public int offset() {
        return this.firstIndex() < 0 ? -1 : (this.sparse ? this.firstIndex() : 0);
    }

    @Override
    public int width() {
        return this.lastIndex() < 0 ? -1 : (this.sparse ? this.lastIndex() : 0);
    }

    /** The walk only stands on selected cells. */
    @Override
    public Operand values() {
        return this.end;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.rowAt(this.sparse ? column : row);
    }

    @Override
    public Operand snapshot() {
        // A window of one cell is that cell; otherwise the value of the skipped cells.
        return this.count2 == 1 ? this.rowAt(0) : this.start;
    }

    @Override
    public Operand asArray() {
        return this.snapshot();
    }

    /** Row i: a column gives the one cell, a row is its only row. */
    @Override
    public Grid childAt(int i) {
        return this.sparse ? this : new ConstantCursor(this.rowAt(i), this.count);
    }

    /** Column i: a row gives the one cell, a column is its only column. */
    @Override
    public Grid subset(int i) {
        return this.sparse ? new ConstantCursor(this.rowAt(i), this.count) : this;
    }

    /** Column i, rows from..from + length: for a column a narrower window of it. */
    @Override
    public Grid withBounds(int i, int from, int length, int size) {
        if (this.sparse) {
            return new ConstantCursor(this.rowAt(i), size);
        }
        return from == 0 && length == this.count2 ? this : this.subrange(from, length);
    }

    /** Row i, columns from..from + length: for a row a narrower window of it. */
    @Override
    public Grid withOffsets(int i, int from, int length, int size) {
        if (!this.sparse) {
            return new ConstantCursor(this.rowAt(i), size);
        }
        return from == 0 && length == this.count2 ? this : this.subrange(from, length);
    }

    @Override
    public boolean isInside(int row, int column) {
        return this.hasIndex(this.sparse ? column : row);
    }

    @Override
    public void setFlag(boolean locked) {
        this.dirty = locked;
    }

    @Override
    public boolean isFlipped() {
        return this.dirty;
    }
}
