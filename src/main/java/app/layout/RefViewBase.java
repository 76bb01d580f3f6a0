package app.layout;

/**
 * Base of the element transforms that evaluate an operator per element for one cell
 * (CachedRefView): the context, the row and column of that cell, and shared, which marks an
 * operator other views also hold, so a transform must work on a fresh copy of it; setHidden
 * sets it. Same shape as BaseRenderer without the function call and its arguments.
 */
abstract class RefViewBase implements ImageFilter {
    protected EvalContext context;
    /** The row and column of the cell the view evaluates for. */
    protected final int row;
    protected final int column;
    /** Whether the view's operator is shared with other views. */
    protected boolean shared;

    RefViewBase(EvalContext context, int row, int column) {
        this.context = context;
        this.row = row;
        this.column = column;
    }

    /** Binds the transform to context (the context the view it serves evaluates in). */
    @Override
    public void detachFrom(EvalContext context) {
        if (context != null) {
            this.context = context;
        }
    }

    /** The results are values of any type (15). */
    @Override
    public int getIndex() {
        return 15;
    }

    @Override
    public boolean isVisible() {
        return this.shared;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.shared = hidden;
    }
}
