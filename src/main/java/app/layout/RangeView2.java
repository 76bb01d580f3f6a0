package app.layout;

/**
 * Several grids side by side behind one view (the horizontal counterpart of CompositeSegment,
 * which stacks them vertically): every segment has the row count of the first; view column c is
 * column c - start of the segment whose columns start at start. Cells the segments' walks skip hold
 * the padding (snapshot()); kind is what size() reports. The walk visits each row's present cells
 * segment by segment.
 */
class RangeView2 extends AbstractMatrixView {
    private final Grid[] segments;
    private final Operand padding;
    private final int kind;
    private final int rows;
    /** Running column totals: entry i is the number of columns in segments 0..i. */
    private final int[] ends;

    private boolean marked;
    private int row = -1;
    private int column = -1;
    /** The segment the cursor is in. */
    private int segment = -1;

    private boolean bounded;
    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;

    RangeView2(Grid[] segments, Operand padding, int kind) {
        this.segments = segments;
        this.padding = padding == null ? EmptyValue3.EMPTY : padding;
        this.kind = kind;
        this.rows = segments.length == 0 ? 0 : segments[0].depth();
        this.ends = new int[segments.length];
        int total = 0;
        for (int i = 0; i < segments.length; i++) {
            total += segments[i].length2();
            this.ends[i] = total;
        }
    }

    private int startOf(int index) {
        return index == 0 ? 0 : this.ends[index - 1];
    }

    /** The segment view column c lies in; -1 past the last. */
    private int segmentOf(int c) {
        for (int i = 0; i < this.ends.length; i++) {
            if (c < this.ends[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int depth() {
        return this.rows;
    }

    @Override
    public int length2() {
        return this.ends.length == 0 ? 0 : this.ends[this.ends.length - 1];
    }

    @Override
    public int size() {
        return this.kind;
    }

    @Override
    public Operand valueAt(int i, int j) {
        int s = segmentOf(j);
        if (s < 0 || i < 0 || i >= this.segments[s].depth()) {
            return this.padding;
        }
        return this.segments[s].valueAt(i, j - startOf(s));
    }

    @Override
    public Operand values() {
        return this.segment < 0 ? this.padding : this.segments[this.segment].values();
    }

    @Override
    public Operand snapshot() {
        return this.padding;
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
    public void reset() {
        this.row = -1;
        this.column = -1;
        this.segment = -1;
        for (Grid g : this.segments) {
            g.reset();
        }
    }

    /** Moves to the first present cell at or after (i, offset), row by row, segment by segment. */
    @Override
    public boolean isInside(int i, int offset) {
        int width = length2();
        for (int r = Math.max(0, i); r < this.rows; r++) {
            int c0 = r == i ? offset : 0;
            for (int s = Math.max(0, segmentOf(c0)); s >= 0 && s < this.segments.length; s++) {
                Grid g = this.segments[s];
                int start = startOf(s);
                int local = Math.max(0, c0 - start);
                if (local < g.length2() && r < g.depth() && g.isInside(r, local) && g.stride() == r) {
                    this.row = r;
                    this.column = start + g.limit();
                    this.segment = s;
                    return true;
                }
            }
            if (width == 0) {
                break;
            }
        }
        return false;
    }

    @Override
    public boolean hasIndex(int i) {
        int width = length2();
        return width > 0 && isInside(i / width, i % width);
    }

    @Override
    public boolean isEmptyRange() {
        if (this.row < 0) {
            return isInside(0, 0);
        }
        if (this.column + 1 < length2()) {
            return isInside(this.row, this.column + 1);
        }
        return isInside(this.row + 1, 0);
    }

    private void computeBounds() {
        if (this.bounded) {
            return;
        }
        int savedRow = this.row;
        int savedColumn = this.column;
        this.firstRow = -1;
        this.lastRow = -1;
        this.firstColumn = -1;
        this.lastColumn = -1;
        reset();
        while (isEmptyRange()) {
            if (this.firstRow < 0) {
                this.firstRow = this.row;
            }
            this.lastRow = this.row;
            if (this.firstColumn < 0 || this.column < this.firstColumn) {
                this.firstColumn = this.column;
            }
            if (this.column > this.lastColumn) {
                this.lastColumn = this.column;
            }
        }
        this.bounded = true;
        if (savedRow >= 0) {
            isInside(savedRow, savedColumn);
        } else {
            reset();
        }
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int maxValue() {
        computeBounds();
        return this.firstRow;
    }

    @Override
    public int endValue() {
        computeBounds();
        return this.lastRow;
    }

    @Override
    public int offset() {
        computeBounds();
        return this.firstColumn;
    }

    @Override
    public int width() {
        computeBounds();
        return this.lastColumn;
    }

    /** Row i, as a row. */
    @Override
    public Grid childAt(int i) {
        return withFlags(i * length2(), length2(), false, this.kind);
    }

    /** Column i: the column of the segment it lies in. */
    @Override
    public Grid subset(int i) {
        int s = segmentOf(i);
        return s < 0 ? new ConstNode(this.padding, this.kind, this.rows, 1) : this.segments[s].subset(i - startOf(s));
    }

    /** Passes the flag on to every segment, so closing the view closes them. */
    @Override
    public void setFlag(boolean locked) {
        this.marked = locked;
        for (Grid g : this.segments) {
            g.setFlag(locked);
        }
    }

    @Override
    public boolean isFlipped() {
        return this.marked;
    }

    @Override
    public Grid withFormat(EvalContext context) {
        Grid[] formatted = new Grid[this.segments.length];
        for (int i = 0; i < formatted.length; i++) {
            formatted[i] = this.segments[i].withFormat(context);
        }
        return new RangeView2(formatted, this.padding, this.kind);
    }
}
