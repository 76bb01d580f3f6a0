/*
 * Walks every cell of an outerCount by innerCount range in row order over a source grid, reporting
 * at each cell whether the source currently rests on it. isInside positions both at a start cell.
 * isEmptyRange then steps the cell and advances the source only after a matched cell, keeping the
 * source's reported position in savedRow and savedCol. Cells the source skips read as unmatched,
 * so values falls back to the source's snapshot there.
 */
package app.layout;

class TrimSpan extends AbstractGridIterator {
    private int savedRow;
    private int savedCol;

    public TrimSpan(Grid source, int dims) {
        super(source, dims);
    }

    @Override
    public int firstIndex() {
        return 0;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int lastIndex() {
        // Flat index of the last cell; e.g. 3 by 4 gives 11.
        return (this.outerCount * this.innerCount) - 1;
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int lastIndexCached() {
        return this.outerCount - 1;
    }

    @Override
    public int width() {
        return this.innerCount - 1;
    }

    @Override
    public Operand values() {
        return this.matched ? this.source.values() : this.source.snapshot();
    }

    @Override
    public Grid reversed() {
        // Null when the source cannot be reversed.
        Grid source2 = this.source.reversed();
        if (source2 == null) {
            return null;
        }
        return new TrimSpan(source2, this.anchor);
    }

    @Override
    public Operand snapshot() {
        return ErrorValue.NA;
    }

    @Override
    public Operand getStart() {
        return ErrorValue.NA;
    }

    /**
     * Returns false only when outer lies past the range. Otherwise it returns true even if the
     * source has nothing, which then marks the source as spent. The source may land on a later
     * cell, so matched is set only when its stride and limit equal the requested cell.
     */
    @Override
    public boolean isInside(int outer, int inner) {
        this.outer = outer;
        this.inner = inner;
        if (this.outer >= this.outerCount) {
            return false;
        }
        if (this.source.isInside(this.outer, this.inner)) {
            this.sourceValid = true;
            this.savedRow = this.source.stride();
            this.savedCol = this.source.limit();
            this.matched = this.savedRow == this.outer && this.savedCol == this.inner;
        } else {
            this.sourceValid = false;
            this.matched = false;
        }
        return true;
    }

    @Override
    public Grid withFormat(EvalContext fmt) {
        return new TrimSpan(this.source.withFormat(fmt), this.anchor);
    }

    @Override
    public int offset() {
        return 0;
    }

    /**
     * Example: source cells (0,0) and (1,2), innerCount 3, starting at (0,0) matched. At (0,1) the
     * source moves to (1,2), so matched clears. (0,2), (1,0) and (1,1) stay unmatched, and at
     * (1,2) the saved position matches again. Returns false once outer passes outerCount.
     */
    @Override
    public boolean isEmptyRange() {
        this.inner++;
        if (this.inner >= this.innerCount) {
            this.outer++;
            if (this.outer >= this.outerCount) {
                return false;
            }
            this.inner = 0;
        }
        if (this.matched) {
            // A source with no more elements is marked spent, so no later cell matches.
            if (!this.source.isEmptyRange()) {
                this.sourceValid = false;
            } else {
                this.savedRow = this.source.stride();
                this.savedCol = this.source.limit();
                if (this.savedCol == this.inner && this.savedRow == this.outer) {
                    return true;
                }
            }
            this.matched = false;
        } else if (this.sourceValid && this.savedCol == this.inner && this.savedRow == this.outer) {
            this.matched = true;
        }
        return true;
    }
}
