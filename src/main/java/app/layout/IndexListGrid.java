package app.layout;

import java.util.Arrays;

/**
 * A one-row or one-column grid of length cells that holds match at a list of positions and
 * fallback everywhere else: the result of a lookup over a span whose matches are scattered
 * (SpanFactory.buildMatchGrid, when they form too many runs for RunListGrid). indices are source
 * positions in ascending order; origin is the source position of the grid's first cell. The
 * anchor is the position of the grid's first cell in the source along its length, kept with
 * whether it is fixed.
 */
class IndexListGrid extends AbstractMatrixView {
    private final Operand fallback;
    private final Operand match;
    private final int level;
    /** The matching cells, counted from the grid's first cell, ascending. */
    private final int[] cells;
    private final int origin;
    private final int length;
    private final boolean vertical;
    private final int anchor;
    private final boolean anchored;
    private final boolean flipped;
    private int position = -1;

    IndexListGrid(Operand fallback, Operand match, int level, int[] indices, int origin, int length, boolean vertical,
            int anchor, boolean anchored, boolean flipped) {
        this.fallback = fallback;
        this.match = match;
        this.level = level;
        this.origin = origin;
        this.cells = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            this.cells[i] = indices[i] - origin;
        }
        Arrays.sort(this.cells);
        this.length = length;
        this.vertical = vertical;
        this.anchor = anchor;
        this.anchored = anchored;
        this.flipped = flipped;
    }

    private IndexListGrid(IndexListGrid other) {
        this.fallback = other.fallback;
        this.match = other.match;
        this.level = other.level;
        this.cells = other.cells;
        this.origin = other.origin;
        this.length = other.length;
        this.vertical = other.vertical;
        this.anchor = other.anchor;
        this.anchored = other.anchored;
        this.flipped = other.flipped;
    }

    private boolean isBlank() {
        return this.length <= 0;
    }

    /** Whether only the matching cells hold a value (the fallback is empty). */
    private boolean isSparse() {
        return this.fallback == EmptyValue3.EMPTY;
    }

    /** The value of cell i along the grid's length. */
    private Operand cell(int i) {
        return Arrays.binarySearch(this.cells, i) >= 0 ? this.match : this.fallback;
    }

    @Override
    public int depth() {
        return this.vertical ? this.length : 1;
    }

    @Override
    public int length2() {
        return this.vertical ? 1 : this.length;
    }

    @Override
    public int size() {
        return this.level;
    }

    @Override
    public Operand values() {
        return this.match;
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.cell(this.vertical ? row : column);
    }

    @Override
    public Operand snapshot() {
        return this.position < 0 ? this.match : this.cell(this.position);
    }

    @Override
    public boolean isEmptyRange() {
        if (this.isBlank() || this.position + 1 >= this.length) {
            return false;
        }
        this.position++;
        return true;
    }

    @Override
    public int stride() {
        return this.position < 0 || !this.vertical ? 0 : this.position;
    }

    @Override
    public int limit() {
        return this.position < 0 || this.vertical ? 0 : this.position;
    }

    @Override
    public void reset() {
        this.position = -1;
    }

    /** The first and last cell holding a value along the length: the matches when the fallback is empty. */
    private int first() {
        return this.isSparse() && this.cells.length > 0 ? this.cells[0] : 0;
    }

    private int last() {
        return this.isSparse() && this.cells.length > 0 ? this.cells[this.cells.length - 1] : this.length - 1;
    }

    @Override
    public int maxValue() {
        if (this.isBlank()) {
            return -1;
        }
        return this.vertical ? this.first() : 0;
    }

    @Override
    public int endValue() {
        if (this.isBlank()) {
            return -1;
        }
        return this.vertical ? this.last() : 0;
    }

    @Override
    public int offset() {
        if (this.isBlank()) {
            return -1;
        }
        return this.vertical ? 0 : this.first();
    }

    @Override
    public int width() {
        if (this.isBlank()) {
            return -1;
        }
        return this.vertical ? 0 : this.last();
    }

    /** Row i as a one-row grid. */
    @Override
    public Grid childAt(int i) {
        if (!this.vertical) {
            return i == 0 ? new IndexListGrid(this) : new ConstNode(this.fallback, this.level, 1, this.length);
        }
        return new ConstNode(this.cell(i), this.level, 1, 1);
    }

    /** Column i as a one-column grid. */
    @Override
    public Grid subset(int i) {
        if (this.vertical) {
            return i == 0 ? new IndexListGrid(this) : new ConstNode(this.fallback, this.level, this.length, 1);
        }
        return new ConstNode(this.cell(i), this.level, 1, 1);
    }

    @Override
    public boolean isInside(int row, int column) {
        return row >= 0 && row < this.depth() && column >= 0 && column < this.length2();
    }

    @Override
    public boolean hasIndex(int index) {
        return index >= 0 && index < this.length;
    }

    @Override
    public boolean isFlipped() {
        return this.flipped;
    }

    @Override
    public void setFlag(boolean done) {
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new IndexListGrid(this);
    }
}
