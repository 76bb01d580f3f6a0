package app.layout;

/**
 * Base of the ranges that walk a grid of outerCount rows by innerCount columns while following
 * another range (source) with their own cursor (TrimSpan): the cursor is outer (row) and inner
 * (column); matched is set while the source stands on the cursor's cell and sourceValid while the
 * source still has cells left. The settings that belong to the cells themselves (size, setFlag,
 * isFlipped) come from source. anchor is the shape argument the range was made with (its row
 * count); copies of the range are made with it. The subclass answers the walk (isEmptyRange,
 * isInside, values) and names the last row (lastIndexCached) and the whole-range value (getStart).
 */
abstract class AbstractGridIterator extends AbstractMatrixView {

    /** The range followed. */
    protected final Grid source;

    /** The shape argument: the number of rows walked. */
    protected final int anchor;

    /** Number of rows. */
    protected final int outerCount;

    /** Number of columns (those of source). */
    protected final int innerCount;

    /** Row of the cursor. */
    protected int outer;

    /** Column of the cursor; -1 before the first step of a walk. */
    protected int inner = -1;

    /** Whether source stands on the cell under the cursor. */
    protected boolean matched;

    /** Whether source still has a present cell (its walk is not over). */
    protected boolean sourceValid;

    AbstractGridIterator(Grid source, int dims) {
        this.source = source;
        this.anchor = dims;
        this.outerCount = dims;
        this.innerCount = source.length2();
    }

    /** The last row of the walk. */
    public abstract int lastIndexCached();

    /** The value of the range as a whole (asArray). */
    public abstract Operand getStart();

    @Override
    public int endValue() {
        return this.lastIndexCached();
    }

    @Override
    public Operand asArray() {
        return this.getStart();
    }

    @Override
    public int depth() {
        return this.outerCount;
    }

    @Override
    public int length2() {
        return this.innerCount;
    }

    @Override
    public int height() {
        return this.outerCount * this.innerCount;
    }

    @Override
    public int size() {
        return this.source.size();
    }

    @Override
    public void setFlag(boolean locked) {
        this.source.setFlag(locked);
    }

    @Override
    public boolean isFlipped() {
        return this.source.isFlipped();
    }

    @Override
    public int stride() {
        return this.outer;
    }

    @Override
    public int limit() {
        return this.inner;
    }

    @Override
    public int capacity() {
        return this.outer * this.innerCount + this.inner;
    }

    @Override
    public Operand valueAt(int i, int j) {
        // Outside the shape there is no cell.
        if (i < 0 || i >= this.outerCount || j < 0 || j >= this.innerCount) {
            return ErrorValue.NA;
        }
        return this.source.valueAt(i, j);
    }

    @Override
    public Operand rowAt(int index) {
        if (this.innerCount <= 0) {
            return ErrorValue.NA;
        }
        return this.valueAt(index / this.innerCount, index % this.innerCount);
    }

    @Override
    public Grid childAt(int i) {
        // One column: row i is a single cell. Otherwise row i is the run of linear indexes
        // i * innerCount up to (i + 1) * innerCount.
        if (this.innerCount == 1) {
            return new ConstantCursor(this.valueAt(i, 0), this.size());
        }
        return this.withFlags(i * this.innerCount, this.innerCount, false, this.size());
    }

    @Override
    public Grid subset(int j) {
        // One row: column j is a single cell. Otherwise it is column j of the followed range.
        if (this.outerCount == 1) {
            return new ConstantCursor(this.valueAt(0, j), this.size());
        }
        return this.source.subset(j);
    }

    @Override
    public boolean hasIndex(int i) {
        if (this.innerCount <= 0) {
            return false;
        }
        return this.isInside(i / this.innerCount, i % this.innerCount);
    }

    @Override
    public void reset() {
        // Back before the first cell: the next isEmptyRange() steps onto column 0 of row 0.
        this.source.reset();
        this.outer = 0;
        this.inner = -1;
    }
}
