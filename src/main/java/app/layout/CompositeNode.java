/*
 * Combines two grids element by element through a shared bounds provider. When the provider
 * contains an element of the first grid, the result is the provider's value; otherwise the second
 * grid's element picks between the provider's value and its start. Results are memoized in two
 * fields: cachedFill, shared by rowAt, valueAt, snapshot and asArray, and cachedResult, used by
 * values(). The no-argument reset() re-arms both children and the flags that steer values().
 * reset(EvalContext) first passes the parent and clip contexts on to the target.
 */
package app.layout;

abstract class CompositeNode extends AbstractMatrixView {
    protected final BoundsProvider context;
    protected final Grid first;
    protected final Grid second;
    protected final EvalContext target;
    /**
     * Shared memo: whichever of rowAt, valueAt, snapshot or asArray sets it first fixes the object
     * all of them return, and contains() matches against it by identity.
     */
    protected Operand cachedFill;
    /**
     * Memo for values(); once assigned, values() returns it without consulting the children.
     */
    protected Operand cachedResult;
    /**
     * These flags choose whether values() reads each child through values() or through snapshot();
     * reset() sets both to true.
     */
    protected boolean useFirstValues;
    protected boolean useSecondValues;
    protected boolean firstReset;
    protected boolean secondReset;
    /**
     * Set when values() takes the provider's value on a snapshot-based path while the provider is
     * fixed.
     */
    protected boolean fixedHit;

    public CompositeNode(
            final Grid term1, final Grid term2, final BoundsProvider provider, final EvalContext target) {
        this.cachedFill = null;
        this.first = term1;
        this.second = term2;
        this.context = provider;
        this.target = target;
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public boolean canFit(final EvalContext target, final int[] output) {
        this.first.canFit(target, output);
        final int savedX = output[0];
        final int savedValue = output[1];
        final int savedWidth = output[2];
        final int savedHeight = output[3];
        // The second child overwrites output, so the first child's four values have to be saved
        // before this call.
        this.second.canFit(target, output);
        if (savedX < output[0]) {
            output[0] = savedX;
        }
        if (savedValue < output[1]) {
            output[1] = savedValue;
        }
        if (savedWidth > output[2]) {
            output[2] = savedWidth;
        }
        if (savedHeight > output[3]) {
            output[3] = savedHeight;
        }
        return true;
    }

    @Override
    public boolean canFitAt(final EvalContext target, final int[] output) {
        this.first.canFitAt(target, output);
        final int savedX = output[0];
        final int savedValue = output[1];
        this.second.canFitAt(target, output);
        if (savedX < output[0]) {
            output[0] = savedX;
        }
        if (savedValue > output[1]) {
            output[1] = savedValue;
        }
        return true;
    }

    @Override
    public boolean isPacked() {
        // Packing, and likewise sorting, follow the first child only.
        return this.first.isPacked();
    }

    @Override
    public void reset(final EvalContext context) {
        EvalContext resetSource = context;
        // When a context other than the node's target is given, the target inherits that context's
        // parent and clip contexts.
        if (this.target != context) {
            this.target.parentContext = context.parentContext;
            this.target.clipContext = context.clipContext;
            resetSource = this.target;
        }
        // resetSource is the target in both branches, because the else case means the given
        // context already is the target.
        this.first.reset(resetSource);
        this.second.reset(this.target);
        this.context.detachFrom(this.target);
    }

    @Override
    public int size() {
        // The node's size comes from the provider's index, not from either child.
        return this.context.getIndex();
    }

    @Override
    public Operand rowAt(final int n) {
        final Operand rowAt = this.first.rowAt(n);
        if (this.context.contains(rowAt)) {
            return this.context.getValue();
        }
        final Operand rowAt2 = this.second.rowAt(n);
        // When both children report their own element as contained, the fill is computed once from
        // the second element and reused for every later cell.
        if (this.first.contains(rowAt) && this.second.contains(rowAt2)) {
            if (this.cachedFill == null) {
                this.cachedFill = (this.context.overlaps(rowAt2) ? this.context.getValue() : this.context.getStart());
                // The memoized operand is marked unsigned before it is shared.
                this.cachedFill.setSigned(false);
            }
            return this.cachedFill;
        }
        if (this.context.overlaps(rowAt2)) {
            return this.context.getValue();
        }
        return this.context.getStart();
    }

    @Override
    public Operand values() {
        // With useFirstValues the first grid is read via values(), otherwise via snapshot(); a
        // contained first result always yields the provider's value. Otherwise useSecondValues
        // decides whether the second grid is read via values() or snapshot(): an overlap gives the
        // value and no overlap gives the start.
        if (this.cachedResult != null) {
            return this.cachedResult;
        }
        Operand cachedResult = null;
        if (this.useFirstValues) {
            final Operand values = this.first.values();
            if (this.context.contains(values)) {
                cachedResult = this.context.getValue();
            } else if (this.useSecondValues) {
                cachedResult = (this.context.overlaps(this.second.values()) ? this.context.getValue() : this.context.getStart());
            } else if (!this.context.overlaps(this.second.snapshot())) {
                cachedResult = this.context.getStart();
            } else {
                // Reaching the value through the second grid's snapshot records fixedHit if the
                // provider is fixed.
                if (this.context.isFixed()) {
                    this.fixedHit = true;
                }
                cachedResult = this.context.getValue();
            }
        } else if (!this.context.contains(this.first.snapshot())) {
            if (!this.context.overlaps(this.second.values())) {
                cachedResult = this.context.getStart();
            } else {
                cachedResult = this.context.getValue();
            }
        } else {
            // The same record is made when the first grid's snapshot is contained.
            if (this.context.isFixed()) {
                this.fixedHit = true;
            }
            cachedResult = this.context.getValue();
        }
        return this.cachedResult = cachedResult;
    }

    /** A copy of the node for its target context: withFormat(target). */
    public Grid withTarget() {
        return this.withFormat(this.target);
    }

    @Override
    public Operand valueAt(final int n, final int n2) {
        final Operand valueAt = this.first.valueAt(n, n2);
        if (this.context.contains(valueAt)) {
            return this.context.getValue();
        }
        final Operand valueAt2 = this.second.valueAt(n, n2);
        if (this.first.contains(valueAt) && this.second.contains(valueAt2)) {
            if (this.cachedFill == null) {
                this.cachedFill = (this.context.overlaps(valueAt2) ? this.context.getValue() : this.context.getStart());
                this.cachedFill.setSigned(false);
            }
            return this.cachedFill;
        }
        if (this.context.overlaps(valueAt2)) {
            return this.context.getValue();
        }
        return this.context.getStart();
    }

    @Override
    public void setFlag(final boolean b) {
        this.first.setFlag(b);
        this.second.setFlag(b);
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public void setDirty(final boolean b) {
        // Hiding follows the dirty flag: setDirty(true) hides the provider as well as marking both
        // children.
        this.context.setHidden(b);
        this.first.setDirty(b);
        this.second.setDirty(b);
    }

    @Override
    public Operand snapshot() {
        if (this.cachedFill == null) {
            // Either a contained first snapshot or an overlapping second snapshot gives the
            // provider's value; otherwise getBound(false) is used.
            if (this.context.contains(this.first.snapshot()) || this.context.overlaps(this.second.snapshot())) {
                this.cachedFill = this.context.getValue();
            } else {
                this.cachedFill = this.context.getBound(false);
            }
            this.cachedFill.setSigned(false);
        }
        return this.cachedFill;
    }

    @Override
    public Operand asArray() {
        if (this.cachedFill == null) {
            final Operand array = this.first.asArray();
            // A null array from either child returns null without setting cachedFill, so a later
            // call tries again. The second child is only asked when the first array is not
            // contained.
            if (array == null) {
                return null;
            }
            if (this.context.contains(array)) {
                this.cachedFill = this.context.getValue();
            } else {
                final Operand array2 = this.second.asArray();
                if (array2 == null) {
                    return null;
                }
                if (this.context.overlaps(array2)) {
                    this.cachedFill = this.context.getValue();
                } else {
                    // getBound(true) may give null, which also leaves the memo empty.
                    this.cachedFill = this.context.getBound(true);
                    if (this.cachedFill == null) {
                        return null;
                    }
                }
            }
            this.cachedFill.setSigned(false);
        }
        return this.cachedFill;
    }

    @Override
    public boolean isSorted() {
        return this.first.isSorted();
    }

    @Override
    public boolean isValid() {
        // Valid if either child is valid, whereas isFlipped and isBounded need both children.
        return this.first.isValid() || this.second.isValid();
    }

    @Override
    public void reset() {
        this.first.reset();
        this.second.reset();
        // Both use-flags return to true, so the next values() reads both children through
        // values().
        this.firstReset = true;
        this.secondReset = true;
        this.useFirstValues = true;
        this.useSecondValues = true;
        this.fixedHit = false;
    }

    @Override
    public boolean isFlipped() {
        return this.first.isFlipped() && this.second.isFlipped();
    }

    @Override
    public boolean isBounded() {
        return this.context.isVisible() && this.first.isBounded() && this.second.isBounded();
    }

    @Override
    public boolean contains(final Operand expression2) {
        // Identity comparison, not equality: only the exact memoized fill object matches, and null
        // matches while no fill is cached.
        return expression2 == this.cachedFill;
    }
}
