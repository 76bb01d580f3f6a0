package app.layout;

/**
 * A window of height rows by width columns over a large sparse range whose cells hold one of two
 * values: upper for the cells covered by the sorted keys in grid (row * stride + column), lower for
 * every other cell. A subclass supplies the walk over the covered cells (next, seek, getPosition)
 * and how a key set maps onto the window; this class keeps the window and the bounds of the
 * covered cells and answers the Grid questions from them.
 * <p>
 * The bounds array handed to the constructor and to applyBounds holds, in this order: first key
 * index, exclusive end key index, first row, left column, last row, right column, first position,
 * last position (positions are row * width + column inside the window).
 */
abstract class LargeNode extends AbstractMatrixView {
    protected final Operand lower;
    protected final Operand upper;
    protected final int count;
    protected final int[] grid;
    protected final int startOffset;
    protected final int stride;
    protected final int rowOffset;
    protected final int colOffset;
    protected final int height;
    protected final int width;
    protected final int rowBase;
    protected final int colBase;
    protected boolean reversed;

    /**
     * A window as wide as the key stride and not shifted sideways maps keys onto positions by one
     * subtraction: position = key - linearOffset. Otherwise -1.
     */
    protected final int linearOffset;

    /** Key index of the current range while walking. */
    protected int index;
    protected int start;
    protected int end;
    protected int minRow;
    protected int minCol;
    protected int maxRow;
    protected int maxCol;
    protected int minIndex;
    protected int maxIndex;

    protected LargeNode(Operand lower, Operand upper, int count, int[] grid, int startOffset, int stride, int rowOffset,
            int colOffset, int height, int width, int rowBase, int colBase, boolean reversed, int[] bounds) {
        this.lower = lower;
        this.upper = upper;
        this.count = count;
        this.grid = grid;
        this.startOffset = startOffset;
        this.stride = stride;
        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
        this.height = height;
        this.width = width;
        this.rowBase = rowBase;
        this.colBase = colBase;
        this.reversed = reversed;
        this.linearOffset = (width == stride && colOffset == 0) ? rowOffset * stride : -1;
        applyBounds(bounds);
    }

    /** Row of the cursor inside the window. */
    public abstract int getRow();

    /** Column of the cursor inside the window. */
    public abstract int getColumn();

    /** Position (row * width + column) of the cursor inside the window. */
    public abstract int getPosition();

    /** Value of the cell at a window position. */
    public abstract Operand cellAt(int pos);

    /** Moves the cursor to the next covered cell; false at the end. */
    public abstract boolean next();

    /** Moves the cursor to the first covered cell at or after pos; false when there is none. */
    public abstract boolean seek(int pos);

    /** The same key set seen through a window moved by rowOff/colOff, lim rows by wid columns. */
    protected abstract LargeNode subCursor(int rowOff, int colOff, int lim, int wid);

    /** Recomputes the bounds of the covered cells and applies them. */
    protected abstract void initBounds();

    /** Takes over the bounds array laid out as described on the class. */
    protected void applyBounds(int[] bounds) {
        this.start = bounds[0];
        this.end = bounds[1];
        this.minRow = bounds[2];
        this.minCol = bounds[3];
        this.maxRow = bounds[4];
        this.maxCol = bounds[5];
        this.minIndex = bounds[6];
        this.maxIndex = bounds[7];
    }

    @Override
    public int depth() {
        return height;
    }

    @Override
    public int length2() {
        return width;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public int stride() {
        return getRow();
    }

    @Override
    public int limit() {
        return getColumn();
    }

    @Override
    public int capacity() {
        return getPosition();
    }

    @Override
    public boolean isEmptyRange() {
        return next();
    }

    @Override
    public Operand values() {
        return cellAt(getPosition());
    }

    @Override
    public boolean isInside(int i, int offset) {
        return seek(i * width + offset);
    }

    @Override
    public boolean hasIndex(int i) {
        return seek(i);
    }

    @Override
    public Grid childAt(int i) {
        return subCursor(i, 0, 1, width);
    }

    @Override
    public Grid subset(int i) {
        return subCursor(0, i, height, 1);
    }

    /**
     * Cells outside every range all hold lower, so that is what a walk skips.
     */
    @Override
    public Operand snapshot() {
        return lower;
    }

    @Override
    public boolean contains(Operand element) {
        return element == lower;
    }

    /**
     * The bounds come from the key set, so they are known without a walk.
     */
    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int maxValue() {
        return minRow;
    }

    @Override
    public int endValue() {
        return maxRow;
    }

    @Override
    public int offset() {
        return minCol;
    }

    @Override
    public int width() {
        return maxCol;
    }

    @Override
    public int firstIndex() {
        return minIndex;
    }

    @Override
    public int lastIndex() {
        return maxIndex;
    }

    @Override
    public boolean isFlipped() {
        return reversed;
    }

    @Override
    public void setFlag(boolean flag) {
        this.reversed = flag;
    }
}
