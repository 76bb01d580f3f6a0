/*
 * A cursor over positions 0 to limit - 1 that wraps another grid and reports itself as reversed.
 * hasIndex positions the cursor and isEmptyRange advances it by one. Both record in dirty whether
 * the wrapped grid accepted the position, and in lastIndex the capacity it then reported. values()
 * reads the wrapped grid's live values only at that recorded index and its snapshot otherwise,
 * while reversed and withFormat rebuild the same wrapper around the wrapped grid's result.
 */
package app.layout;

class ReverseCursor extends AbstractTable {
    @Override // app.layout.AbstractTable
    public boolean isReversed() {
        return true;
    }

    @Override // app.layout.AbstractTable
    public int width() {
        // width and endValue swap on fixed: one returns limit - 1 and the other returns 0.
        return this.fixed ? 0 : this.limit - 1;
    }

    public ReverseCursor(Grid cursor, int size) {
        super(cursor, size);
    }

    @Override // app.layout.AbstractTable
    public boolean hasIndex(int i) {
        // count is set even when the index is out of range.
        this.count = i;
        if (i >= this.limit) {
            return false;
        }
        if (this.grid.hasIndex(i)) {
            this.dirty = true;
            this.lastIndex = this.grid.capacity();
        } else {
            this.dirty = false;
        }
        return true;
    }

    @Override // app.layout.AbstractTable
    public int endValue() {
        return this.fixed ? this.limit - 1 : 0;
    }

    @Override // app.layout.AbstractTable
    public Operand snapshot() {
        return ErrorValue.NA;
    }

    @Override // app.layout.AbstractTable
    public int maxValue() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public Grid reversed() {
        Grid parentCursor = this.grid.reversed();
        // A null from the wrapped grid is passed straight through.
        if (parentCursor == null) {
            return null;
        }
        return new ReverseCursor(parentCursor, this.size);
    }

    @Override // app.layout.AbstractTable
    public Operand asArray() {
        return ErrorValue.NA;
    }

    @Override // app.layout.AbstractTable
    public int offset() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public Grid withFormat(EvalContext context) {
        return new ReverseCursor(this.grid.withFormat(context), this.size);
    }

    @Override // app.layout.AbstractTable
    public int lastIndex() {
        return this.limit - 1;
    }

    @Override // app.layout.AbstractTable
    public Operand values() {
        // Live values are returned only when the wrapped grid accepted the position and count
        // equals the capacity it reported. For example, hasIndex(2) with capacity 3 needs one
        // advance before values() reads grid.values().
        return (this.dirty && this.count == this.lastIndex) ? this.grid.values() : this.grid.snapshot();
    }

    @Override // app.layout.AbstractTable
    public int firstIndex() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public boolean isEmptyRange() {
        this.count++;
        if (this.count >= this.limit) {
            return false;
        }
        // Past the recorded capacity the wrapped grid is asked again. Success refreshes the
        // capacity; failure clears dirty, so later values() calls use the snapshot.
        if (this.dirty && this.count > this.lastIndex) {
            if (this.grid.isEmptyRange()) {
                this.lastIndex = this.grid.capacity();
            } else {
                this.dirty = false;
            }
        }
        return true;
    }
}
