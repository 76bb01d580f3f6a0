/*
 * Forwards every Grid call to the wrapped inner grid, so it behaves exactly like inner until a
 * subclass overrides something. Calls that yield a new grid (childAt, copy, reversed, subset,
 * withFormat, withContext, duplicate) pass the result through the abstract wrap so the subclass
 * layer is kept. Scalar and Operand results are returned from inner unchanged.
 */
package app.layout;

abstract class ContourPairing extends AbstractMatrixView {
    /**
     * The only state; every forwarded call reads or mutates this grid.
     */
    protected final Grid inner;

    protected ContourPairing(Grid inner) {
        this.inner = inner;
    }

    @Override
    public boolean isClosed() {
        return inner.isClosed();
    }

    @Override
    public int depth() {
        return inner.depth();
    }

    @Override
    public boolean isFrozen() {
        return inner.isFrozen();
    }

    @Override
    public int firstIndex() {
        return inner.firstIndex();
    }

    @Override
    public boolean isReversed() {
        return inner.isReversed();
    }

    @Override
    public int height() {
        return inner.height();
    }

    @Override
    public int stride() {
        return inner.stride();
    }

    @Override
    public int capacity() {
        return inner.capacity();
    }

    @Override
    public boolean isLinear() {
        return inner.isLinear();
    }

    @Override
    public int lastIndex() {
        return inner.lastIndex();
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
    public boolean canFit(EvalContext fr, int[] data) {
        return inner.canFit(fr, data);
    }

    @Override
    public boolean canFitAt(EvalContext fr, int[] data) {
        return inner.canFitAt(fr, data);
    }

    @Override
    public boolean isPacked() {
        return inner.isPacked();
    }


    @Override
    public void reset(EvalContext fr) {
        inner.reset(fr);
    }

    @Override
    public int size() {
        return inner.size();
    }

    /**
     * Subclasses must return a new instance of their own type around the given grid; it is called
     * on each derived grid.
     */
    protected abstract Grid wrap(Grid inner);

    @Override
    public Grid childAt(int index) {
        // A closed grid has no separate children, so the wrapper itself is returned.
        if (isClosed())
            return this;
        return wrap(inner.childAt(index));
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
    public Grid copy() {
        return wrap(inner.copy());
    }

    @Override
    public Grid reversed() {
        Grid reversed = inner.reversed();
        // A null from inner means it cannot be reversed, and the null is passed on rather than
        // wrapped.
        if (reversed == null)
            return null;
        return wrap(reversed);
    }

    @Override
    public Operand valueAt(int i, int stride) {
        return inner.valueAt(i, stride);
    }

    @Override
    public void setFlag(boolean flag) {
        inner.setFlag(flag);
    }

    @Override
    public boolean isDirty() {
        return inner.isDirty();
    }

    @Override
    public void setDirty(boolean dirty) {
        inner.setDirty(dirty);
    }

    @Override
    public Operand snapshot() {
        return inner.snapshot();
    }

    @Override
    public Grid subset(int i) {
        // A frozen grid is returned as is instead of wrapping a subset.
        if (isFrozen())
            return this;
        return wrap(inner.subset(i));
    }

    @Override
    public Operand asArray() {
        return inner.asArray();
    }

    @Override
    public boolean isInside(int i, int stride) {
        return inner.isInside(i, stride);
    }

    @Override
    public boolean isSorted() {
        return inner.isSorted();
    }

    @Override
    public boolean hasIndex(int i) {
        return inner.hasIndex(i);
    }

    @Override
    public boolean isValid() {
        return inner.isValid();
    }

    @Override
    public void reset() {
        inner.reset();
    }

    @Override
    public boolean isFlipped() {
        return inner.isFlipped();
    }

    @Override
    public boolean isBounded() {
        return inner.isBounded();
    }

    @Override
    public Grid withFormat(EvalContext fr) {
        return wrap(inner.withFormat(fr));
    }

    @Override
    public boolean contains(Operand v) {
        return inner.contains(v);
    }

    @Override
    public int length2() {
        return inner.length2();
    }

    @Override
    public Grid withContext(EvalContext fr) {
        Grid cursor = inner.withContext(fr);
        // Rewraps only when inner produced a different grid, so an unchanged context keeps this
        // same wrapper.
        if (cursor != inner)
            return wrap(cursor);
        return this;
    }

    @Override
    public int offset() {
        return inner.offset();
    }

    @Override
    public boolean isEmptyRange() {
        return inner.isEmptyRange();
    }

    @Override
    public int limit() {
        return inner.limit();
    }

    @Override
    public Grid duplicate() {
        return wrap(inner.duplicate());
    }
}
