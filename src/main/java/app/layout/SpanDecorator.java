package app.layout;

/**
 * Base of the grid views that wrap another grid: every member reads through to inner unless a
 * subclass overrides it, and the view-returning members wrap what inner returns again with
 * wrap(), so a derived view keeps this view's settings.
 */
abstract class SpanDecorator extends AbstractMatrixView {

    protected final Grid inner;

    SpanDecorator(Grid inner) {
        this.inner = inner;
    }

    /**
     * Wraps a grid derived from inner with the same settings as this view.
     */
    protected abstract Grid wrap(Grid inner);

    @Override
    public int depth() {
        return inner.depth();
    }

    @Override
    public int length2() {
        return inner.length2();
    }

    @Override
    public int size() {
        return inner.size();
    }

    @Override
    public int stride() {
        return inner.stride();
    }

    @Override
    public int limit() {
        return inner.limit();
    }

    @Override
    public boolean isEmptyRange() {
        return inner.isEmptyRange();
    }

    @Override
    public boolean isInside(int i, int offset) {
        return inner.isInside(i, offset);
    }

    @Override
    public boolean hasIndex(int i) {
        return inner.hasIndex(i);
    }

    @Override
    public void reset() {
        inner.reset();
    }

    @Override
    public void reset(EvalContext neighbors) {
        inner.reset(neighbors);
    }

    @Override
    public boolean isFlipped() {
        return inner.isFlipped();
    }

    @Override
    public int maxValue() {
        return inner.maxValue();
    }

    @Override
    public int endValue() {
        return inner.endValue();
    }

    @Override
    public int offset() {
        return inner.offset();
    }

    @Override
    public int width() {
        return inner.width();
    }

    @Override
    public Operand values() {
        return inner.values();
    }

    @Override
    public Operand valueAt(int i, int j) {
        return inner.valueAt(i, j);
    }

    /**
     * Passes the flag on, so closing the view closes the grid under it.
     */
    @Override
    public void setFlag(boolean locked) {
        inner.setFlag(locked);
    }

    @Override
    public boolean isReversed() {
        return inner.isReversed();
    }

    @Override
    public Operand snapshot() {
        return inner.snapshot();
    }

    @Override
    public boolean isValid() {
        return inner.isValid();
    }

    @Override
    public boolean isDirty() {
        return inner.isDirty();
    }

    @Override
    public void setDirty(boolean source) {
        inner.setDirty(source);
    }

    @Override
    public boolean isSorted() {
        return inner.isSorted();
    }

    @Override
    public Grid childAt(int i) {
        return wrap(inner.childAt(i));
    }

    @Override
    public Grid subset(int i) {
        return wrap(inner.subset(i));
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return wrap(inner.withFormat(context));
    }

    @Override
    public Grid reversed() {
        Grid r = inner.reversed();
        return r == null ? null : wrap(r);
    }
}
