/*
 * Decorates an inner Grid so that every value read through it passes through the backing
 * ImageFilter. One value that the inner grid recognizes through contains is transformed once and
 * cached in cachedRef. Derived views inherit that cached value, and contains compares against it
 * by identity, so outer layers recognize it too. Other values are transformed on each read with
 * transformSimple. values() caches its result in cachedRow until isInside, hasIndex or
 * isEmptyRange clears it.
 */
package app.layout;

class OffsetView extends SpanDecorator {

    private final EvalContext context;
    private final ImageFilter backing;
    /**
     * Shared by all views derived through the private constructor; null until first computed.
     */
    private Operand cachedRef;
    private Operand cachedRow;

    public OffsetView(Grid source, ImageFilter backing, EvalContext context) {
        super(source);
        this.context = context;
        this.backing = backing;
    }

    private OffsetView(Grid source, ImageFilter backing, EvalContext context, Operand ref) {
        super(source);
        this.context = context;
        this.backing = backing;
        this.cachedRef = ref;
    }

    @Override
    protected Grid wrap(Grid source) {
        return new OffsetView(source, (ImageFilter) backing.withParent(context), context, cachedRef);
    }

    @Override
    public Grid childAt(int index) {
        // A closed inner grid returns this view for any child index, while a frozen one reduces to
        // a constant cell taken from valueAt(index, 0).
        if (inner.isClosed()) {
            return this;
        }
        if (inner.isFrozen()) {
            return new ConstantCursor(valueAt(index, 0), backing.getIndex());
        }
        return new OffsetView(inner.childAt(index), backing, context, cachedRef);
    }

    @Override
    public Grid subset(int index) {
        // Mirrors childAt: a frozen grid returns this, and a closed one gives a constant from
        // valueAt(0, index).
        if (inner.isFrozen()) {
            return this;
        }
        if (inner.isClosed()) {
            return new ConstantCursor(valueAt(0, index), backing.getIndex());
        }
        return new OffsetView(inner.subset(index), backing, context, cachedRef);
    }

    @Override
    public Grid withContext(EvalContext ctx) {
        // Only a non-linear inner grid with a non-negative maxValue is wrapped; an open grid gets
        // a SparseGridCursor, and a closed or frozen one gets an ElementFiller.
        return !this.inner.isLinear() && this.inner.maxValue() >= 0 ? new ElementView(
                this.withFormat(ctx),
                !this.inner.isClosed() && !this.inner.isFrozen() ? new SparseGridCursor(this, this.cachedRef) : new ElementFiller(this, this.cachedRef),
                ctx
        ) : this;
    }


    @Override
    public Grid withBounds(int index, int offset, int count, int hint) {
        // A frozen grid asked for offset 0 and its full depth returns itself; for example, depth 5
        // with offset 0 and count 5 returns this.
        return this.inner.isFrozen() && offset == 0 && count == this.inner.depth()
              ? this
              : (
                 this.inner.isClosed()
                    ? new ConstantCursor(this.valueAt(0, index), this.backing.getIndex())
                    : new OffsetView(this.inner.withShape(index, offset, count), this.backing, this.context, this.cachedRef)
              );
    }

    @Override
    public Grid withOffsets(int index, int offset, int count, int hint) {
        return this.inner.isClosed() && offset == 0 && count == this.inner.length2()
            ? this
            : (
               this.inner.isFrozen()
                  ? new ConstantCursor(this.valueAt(index, 0), this.backing.getIndex())
                  : new OffsetView(this.inner.slice(index, offset, count), this.backing, this.context, this.cachedRef)
            );
    }

    @Override
    public void reset(EvalContext context) {
        super.reset(context);
        // Detaches from the context this view was built with, not the one passed in.
        this.backing.detachFrom(this.context);
    }

    @Override
    public int size() {
        return this.backing.getIndex();
    }

    @Override
    public Operand rowAt(int index) {
        Operand row = inner.rowAt(index);
        if (inner.contains(row)) {
            if (cachedRef == null) {
                cachedRef = backing.transform(row, false);
                // The flag is cleared once on the cached result; later reads return the same
                // object without transforming again.
                cachedRef.setFlag(false);
            }
            return cachedRef;
        }
        return backing.transformSimple(row);
    }

    @Override
    public Grid reversed() {
        return new OffsetView(inner.withFormat(context), (ImageFilter) backing.withParent(context), context, cachedRef);
    }

    @Override
    public Operand values() {
        Operand rowData = cachedRow;
        // Computed lazily and kept until one of the position queries below resets it.
        return rowData != null ? rowData : (cachedRow = backing.transformSimple(inner.values()));
    }

    @Override
    public Operand valueAt(int row, int off) {
        Operand val = inner.valueAt(row, off);
        if (inner.contains(val)) {
            if (cachedRef == null) {
                cachedRef = backing.transform(val, false);
                cachedRef.setFlag(false);
            }
            return cachedRef;
        }
        return backing.transformSimple(val);
    }

    @Override
    public Operand snapshot() {
        if (cachedRef == null) {
            cachedRef = backing.transform(this.inner.snapshot(), false);
            cachedRef.setFlag(false);
        }
        return cachedRef;
    }

    @Override
    public Operand asArray() {
        Operand ref = cachedRef;
        if (ref != null) return ref;
        Operand raw = inner.asArray();
        // A null array is not cached, and neither is a null transform result, so a later call
        // tries again.
        if (raw == null) return null;
        cachedRef = backing.transform(raw, true);
        if (cachedRef != null) cachedRef.setFlag(false);
        return cachedRef;
    }

    @Override
    public boolean isBounded() {
        // An invisible backing makes the view unbounded whatever the inner grid reports.
        return !backing.isVisible() ? false : this.inner.isBounded();
    }

    @Override
    public boolean contains(Operand expr) {
        return expr == cachedRef;
    }

    @Override
    public void setDirty(boolean dirty) {
        // The dirty state is mirrored to the backing filter as hidden and to the inner grid, while
        // isDirty reports true regardless.
        backing.setHidden(dirty);
        inner.setDirty(dirty);
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public boolean isInside(int row, int col) {
        cachedRow = null;
        return this.inner.isInside(row, col);
    }

    @Override
    public boolean hasIndex(int index) {
        cachedRow = null;
        return inner.hasIndex(index);
    }

    @Override
    public boolean isEmptyRange() {
        cachedRow = null;
        return this.inner.isEmptyRange();
    }

    @Override
    public Grid withFormat(EvalContext fmt) {
        return new OffsetView(inner.withFormat(fmt), (ImageFilter) backing.withParent(fmt), fmt, cachedRef);
    }
}
