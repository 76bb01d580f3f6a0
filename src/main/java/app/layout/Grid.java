package app.layout;

/**
 * A rectangular range of cell values as the formula functions see it: depth() rows by length2()
 * columns, read by position (valueAt) or walked by a cursor. isEmptyRange() moves the cursor to
 * the next present cell and reports false at the end; stride() and limit() are then its row and
 * column, values() its value. Cells the walk skips all hold snapshot().
 * <p>
 * The occupied bounds, when known (isReversed()), are maxValue() .. endValue() for the rows and
 * offset() .. width() for the columns; a negative maxValue() means no cell is occupied.
 * <p>
 * The with... methods and childAt/subset return views over the same cells: one row, one column,
 * a region, the same range evaluated in another context.
 */
interface Grid extends Accessor {

    /** Column i, rows capacity up to capacity + stride, shown as a column. */
    public Grid withBounds(int i, int capacity, int stride, int size);

    /** Row i, columns capacity up to capacity + stride, shown as a row. */
    public Grid withOffsets(int i, int capacity, int stride, int size);

    /** The run of linear indexes from stride up to stride + limit, as a column (flag) or a row. */
    public Grid withFlags(int stride, int limit, boolean flag, int size);

    public Grid withShape(int i, int stride, int count);

    public Grid withStride(int stride, int pattern, boolean index);

    /** Rows rowIndex up to rowIndex + colIndex and columns rowSpec up to rowSpec + colSpec. */
    public Grid withRegion(int rowIndex, int rowSpec, int colIndex, int colSpec);

    public Grid slice(int i, int offset, int stride);

    /** Row i. */
    public Grid childAt(int i);

    /** Column i. */
    public Grid subset(int i);

    /** The same cells in reverse order. */
    public Grid copy();

    /** The same cells with rows and columns swapped. */
    public Grid duplicate();

    /** The range evaluated in the given context; ranges that need no context return themselves. */
    public Grid withFormat(EvalContext context);

    public Grid withContext(EvalContext context);

    /**
     * Linear index of the first cell whose resolved value reports isModified(), or -1. rewind
     * restarts the walk first.
     */
    public int countMatches(EvalContext context, boolean rewind);

    /** Number of rows. */
    public int depth();

    /** Number of columns. */
    public int length2();

    /** Number of cells, depth() * length2(). */
    public int height();

    public int size();

    /** A single row. */
    public boolean isClosed();

    /** A single column. */
    public boolean isFrozen();

    /** A single cell. */
    public boolean isLinear();

    public int kind();

    public void attach(EvalContext context, Grid subview);

    /** Row of the cursor. */
    public int stride();

    /** Column of the cursor. */
    public int limit();

    /** Linear index of the cursor. */
    public int capacity();

    /** Moves the cursor to the next present cell; false at the end. */
    public boolean isEmptyRange();

    /** Value of the cell under the cursor. */
    public Operand values();

    /** Value of the cell at row i, column j. */
    public Operand valueAt(int i, int j);

    /** Value of the cell at a linear index. */
    public Operand rowAt(int row);

    /** Moves the cursor to row i, column offset; false when no present cell is left from there. */
    public boolean isInside(int i, int offset);

    /** Same as isInside for a linear index. */
    public boolean hasIndex(int i);

    /** Restarts the walk. */
    public void reset();

    public void reset(EvalContext neighbors);

    /** First occupied row, or -1. */
    public int maxValue();

    /** Last occupied row, or -1. */
    public int endValue();

    /** First occupied column. */
    public int offset();

    /** Last occupied column. */
    public int width();

    /** Linear index of the first occupied cell, or -1. */
    public int firstIndex();

    /** Linear index of the last occupied cell, or -1. */
    public int lastIndex();

    /** Writes first row, first column, last row, last column into output; false when empty. */
    public boolean canFit(EvalContext context, int[] output);

    /** Writes the first and last occupied linear index into output; false when empty. */
    public boolean canFitAt(EvalContext context, int[] output);

    /** Writes the cells into out[row][column]; null on success, else the error to report. */
    public ErrorValue toMatrix(double[][] out, EvalContext context, StyleFlags style);

    /** Writes the cells into output by linear index; the count as a number, or the error. */
    public Operand toVector(double[] output, EvalContext context, StyleFlags style);

    public boolean isFlipped();

    /**
     * Called with true once the caller is done with the range; ranges built over other ranges
     * pass the call on to them.
     */
    public void setFlag(boolean locked);

    public boolean isDirty();

    public void setDirty(boolean source);

    /** The value of the cells the walk skips. */
    public Operand snapshot();

    public Operand asArray();

    public boolean isSorted();

    public boolean isValid();

    public boolean isBounded();

    public boolean isPacked();

    /** Whether element stands for an empty cell of this range. */
    public boolean contains(Operand element);

    /**
     * Whether the occupied bounds (maxValue, endValue, offset, width) are known without a walk.
     */
    public default boolean isReversed() {
        return false;
    }

    /**
     * An independent cursor over the same cells, so a scan does not move this one; null when the
     * range cannot make one and the caller has to save and restore the cursor itself.
     */
    public default Grid reversed() {
        return null;
    }

    /**
     * Whether a kept grid can be taken over as it is: its last user is done with it (setFlag(true)),
     * as RangeValue tests isFlipped before reusing a cached cursor.
     */
    public default boolean isReusable() {
        return this.isFlipped();
    }

    /** Same as isReusable, for a result restored from a cache (ArrayReference). */
    public default boolean isDetached() {
        return this.isFlipped();
    }

    /**
     * Marks the grid done with (true: a kept result that is not in use any more, so the next lookup
     * may take it over) or in use again (false); the same flag as setFlag.
     */
    public default void setDeferred(boolean deferred) {
        this.setFlag(deferred);
    }

    /** The caller replaced the grid by its single value and is done with it (setFlag). */
    public default void setCollapsed(boolean collapsed) {
        this.setFlag(collapsed);
    }

    /** A copy of a grid still in use, for context (the one in use is left alone): withFormat. */
    public default Grid detach(EvalContext context) {
        return this.withFormat(context);
    }

    /**
     * Takes the grid into use in context: the done flag is cleared and the grid is reset against
     * context (its position and the contexts of its parts).
     */
    public default void bind(EvalContext context) {
        this.setFlag(false);
        this.reset(context);
    }

    /** Same as bind (ArrayReference's spelling for a restored result). */
    public default void attach(EvalContext context) {
        this.bind(context);
    }
}
