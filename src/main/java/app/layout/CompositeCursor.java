package app.layout;

/**
 * A grid walked as the union of several grid cursors (one per argument of an array operation):
 * the walk visits the positions any cursor has, in (stride, limit) order; at a position the value
 * is built by the builder from the values of the cursors that are there, and a position no cursor
 * has gets the builder's fallback. current is the first cursor at the smallest position; rowTree
 * marks the cursors at that position and columnTree the cursors still taking part (not exhausted,
 * or holding the position asked for).
 */
abstract class CompositeCursor extends AbstractMatrixView {
    /** The cursors walked together. */
    final Grid[] cursors;
    /** Builds the value of a position from the values of the cursors there. */
    final RowSource builder;
    /** The evaluation context the cursors were made for. */
    final EvalContext TabContext;
    /** The grid the composite stands for, handed on to the views made from it; null for none. */
    Grid grid;
    /** The first cursor at the smallest position; cursors.length when none is left. */
    int current;
    /** The cursors at the current position. */
    final BitArray rowTree;
    /** The cursors that still take part in the walk. */
    final BitArray columnTree;
    /** A cursor whose position the next isEmptyRange re-checks first; -1 for none. */
    int pendingIndex = -1;
    /** The value built for the current position; null until values() builds it. */
    Operand cached;
    /**
     * Whether the builder also gets, for each cursor not at a position, that cursor's padding
     * (snapshot(): the value of the cells its walk skips), and a position no cursor has is built
     * from all the paddings instead of the fallback. Off by default: the builder sees the cursors
     * present only. An AND of criteria grids (COUNTIFS) needs it on, as a criterion on a blank
     * cell may hold.
     */
    boolean applyPaddings;

    CompositeCursor(Grid[] cursors, RowSource builder, EvalContext context) {
        this.cursors = cursors;
        this.builder = builder;
        this.TabContext = context;
        this.rowTree = BitArray.create(cursors.length);
        this.columnTree = BitArray.create(cursors.length);
        this.markAll();
    }

    /** Marks every cursor as taking part and as due to move on the next step. */
    private void markAll() {
        for (int s = 0; s < this.cursors.length; s++) {
            this.rowTree.set(s, true);
            this.columnTree.set(s, true);
        }
        this.current = 0;
        this.pendingIndex = -1;
        this.cached = null;
    }

    /** The row position of the walk: the current cursor's; -1 when no cursor is left. */
    @Override
    public int stride() {
        return this.current < this.cursors.length ? this.cursors[this.current].stride() : -1;
    }

    /** The column position of the walk: the current cursor's; -1 when no cursor is left. */
    @Override
    public int limit() {
        return this.current < this.cursors.length ? this.cursors[this.current].limit() : -1;
    }

    /** The value at the current position, built once from the values of the cursors there. */
    @Override
    public Operand values() {
        if (this.cached == null) {
            this.builder.clear();
            for (int s = 0; s < this.cursors.length; s++) {
                if (this.rowTree.get(s) && this.columnTree.get(s)) {
                    this.builder.apply(s, this.cursors[s].values());
                } else if (this.applyPaddings) {
                    this.builder.apply(s, this.cursors[s].snapshot());
                }
            }
            this.cached = this.builder.getCurrent();
        }
        return this.cached;
    }

    /** The value at (i, j): the built value where a cursor has the position, else the fallback. */
    @Override
    public Operand valueAt(int i, int j) {
        return this.isInside(i, j) ? this.values() : this.constantValue();
    }

    /** The value of a position no cursor has: the builder's fallback. */
    Operand constantValue() {
        this.builder.clear();
        if (this.applyPaddings) {
            for (int s = 0; s < this.cursors.length; s++) {
                this.builder.apply(s, this.cursors[s].snapshot());
            }
            return this.builder.getCurrent();
        }
        return this.builder.getFallback();
    }

    /** Moves every cursor back to its start. */
    @Override
    public void reset() {
        for (Grid c : this.cursors) {
            c.reset();
        }
        this.markAll();
    }

    @Override
    public void setFlag(boolean locked) {
        for (Grid c : this.cursors) {
            c.setFlag(locked);
        }
    }

    /** The type code of the values: the first cursor's (all cursors walk the same layout). */
    @Override
    public int size() {
        return this.cursors.length > 0 ? this.cursors[0].size() : 0;
    }

    @Override
    public boolean isFlipped() {
        return this.cursors.length > 0 && this.cursors[0].isFlipped();
    }

    /** Copies of the cursors (each cursor's copy). */
    Grid[] copyCursors() {
        Grid[] copies = new Grid[this.cursors.length];
        for (int s = 0; s < copies.length; s++) {
            copies[s] = this.cursors[s].copy();
        }
        return copies;
    }

    /** The cursors formatted for another evaluation context. */
    Grid[] formattedCursors(EvalContext context) {
        Grid[] formatted = new Grid[this.cursors.length];
        for (int s = 0; s < formatted.length; s++) {
            formatted[s] = this.cursors[s].withFormat(context);
        }
        return formatted;
    }
}
