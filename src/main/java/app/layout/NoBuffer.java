package app.layout;

/**
 * The accessor of an argument that is not buffered (PlanBuilder marks a criteria range this way
 * when the shared formula's cells cannot reuse its result, for example a one-column formula range
 * with a row-wise condition): it holds nothing, so each cell evaluates the argument again.
 */
final class NoBuffer implements Accessor {

    static final NoBuffer INSTANCE = new NoBuffer();

    private NoBuffer() {
    }

    @Override
    public Accessor resolve(EvalContext context) {
        return this;
    }

    /** 0: neither frame slots nor a range. */
    @Override
    public int kind() {
        return 0;
    }

    /** Nothing is kept. */
    @Override
    public void attach(EvalContext context, Grid value) {
    }

    @Override
    public void reset(EvalContext context) {
    }

    @Override
    public void setFlag(boolean done) {
    }

    /** No buffered value: the caller evaluates the argument itself. */
    @Override
    public Grid withContext(EvalContext context) {
        return null;
    }
}
