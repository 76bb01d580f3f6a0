package app.layout;

/**
 * Base of the evaluators that a reference or array argument is fed through cell by cell (an
 * ImageFilter): the evaluation context, the row and column of the cell being evaluated (first,
 * last), and whether the element is active (shared: the argument's values are copied before they
 * are changed). Same shape as BaseRenderer without the function and its arguments.
 */
abstract class ScopedElement implements ImageFilter {
    protected EvalContext context;

    /** The row and the column of the cell the element evaluates for. */
    protected final int first;
    protected final int last;

    /** Set by setHidden, read by isVisible. */
    protected boolean active;

    ScopedElement(EvalContext context, int first, int last) {
        this.context = context;
        this.first = first;
        this.last = last;
    }

    /** Moves the element to another context; a null context keeps the current one. */
    @Override
    public void detachFrom(EvalContext context) {
        if (context != null) {
            this.context = context;
        }
    }

    @Override
    public int getIndex() {
        return 15;
    }

    @Override
    public boolean isVisible() {
        return this.active;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.active = hidden;
    }
}
