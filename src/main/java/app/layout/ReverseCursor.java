package app.layout;

/**
 * Walks positions 0 to limit-1 and reports itself as reversed. A position yields the parent's
 * value only where the parent index equals the current count; others yield the parent's empty
 * value.
 */
class ReverseCursor extends AbstractTable {
    @Override // app.layout.AbstractTable
    public boolean isReversed() {
        return true;
    }

    @Override // app.layout.AbstractTable
    public int reverseStart() {
        // reverseStart and reverseEnd swap the two ends depending on fixed.
        return this.fixed ? 0 : this.limit - 1;
    }

    public ReverseCursor(Grid cursor2, int i) {
        super(cursor2, i);
    }

    @Override // app.layout.AbstractTable
    public boolean seekTo(int i) {
        // The count is stored even when it is at or past the limit, and false is returned then.
        this.count = i;
        if (i >= this.limit) {
            return false;
        }
        // dirty records that the parent has an entry, and lastIndex is its position.
        if (this.parent.seekTo(i)) {
            this.dirty = true;
            this.lastIndex = this.parent.getIndex();
        } else {
            this.dirty = false;
        }
        return true;
    }

    @Override // app.layout.AbstractTable
    public int reverseEnd() {
        return this.fixed ? this.limit - 1 : 0;
    }

    @Override // app.layout.AbstractTable
    public Operand emptyValue() {
        return ErrorValue.NA;
    }

    @Override // app.layout.AbstractTable
    public int rewindIndex() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public Grid parentCursor() {
        Grid parentCursor = this.parent.parentCursor();
        if (parentCursor == null) {
            return null;
        }
        // Returns null when the parent has no parent cursor; otherwise keeps the same size.
        return new ReverseCursor(parentCursor, this.size);
    }

    @Override // app.layout.AbstractTable
    public Operand emptyResult() {
        return ErrorValue.NA;
    }

    @Override // app.layout.AbstractTable
    public int beginIndex() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public Grid copyWith(EvalContext context) {
        return new ReverseCursor(this.parent.copyWith(context), this.size);
    }

    @Override // app.layout.AbstractTable
    public int endIndex() {
        return this.limit - 1;
    }

    @Override // app.layout.AbstractTable
    public Operand currentValue() {
        return (this.dirty && this.count == this.lastIndex) ? this.parent.currentValue() : this.parent.emptyValue();
    }

    @Override // app.layout.AbstractTable
    public int startOffset() {
        return 0;
    }

    @Override // app.layout.AbstractTable
    public boolean advance() {
        this.count++;
        if (this.count >= this.limit) {
            return false;
        }
        // The parent moves only once the count passes its current entry, so gaps between entries
        // report empty values.
        if (this.dirty && this.count > this.lastIndex) {
            if (this.parent.advance()) {
                this.lastIndex = this.parent.getIndex();
            } else {
                this.dirty = false;
            }
        }
        return true;
    }
}
