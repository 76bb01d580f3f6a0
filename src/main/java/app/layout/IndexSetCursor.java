package app.layout;

/**
 * A walk over the rows of a sheet held by a row cache (CellsAccessor.enumerateRows): moveNext
 * moves to the next row of the walk, and the current row is read as its reader (getRow), as a
 * CellRef (getCellRef, getCurrent) or by its key (getRowKey). reset goes back before the first
 * row; seek positions the walk so that the next moveNext lands on the given row number or the
 * nearest one in the walk's direction. asLineCursor hands the same walk out as a LineCursor for
 * the readers that take a RowColumnSource's cursors.
 */
abstract class IndexSetCursor {

    /** Whether moveNext was already called for the LineCursor view's next row. */
    private boolean lookedAhead;

    /** What that moveNext answered. */
    private boolean hasNextRow;

    /** Moves to the next row of the walk; false when the walk is done. */
    public abstract boolean moveNext();

    /** The current row (as the walk hands it out). */
    public abstract Object getCurrent();

    /** Goes back before the first row of the walk. */
    public void reset() {
        this.lookedAhead = false;
        this.hasNextRow = false;
    }

    /** Positions the walk so that the next moveNext lands on row or the nearest row after it in the walk's direction. */
    public abstract void seek(int row);

    /** Brings the walk in line with rows changed between rangeStart and rangeEnd. */
    public abstract void synchronize(int rangeStart, int rangeEnd);

    /** The key of the current row. */
    public abstract int getRowKey();

    /** The reader of the current row. */
    public abstract ChunkReader getRow();

    /** The current row as a CellRef. */
    public abstract CellRef getCellRef();

    /** Takes rows added to the cache since the last call into account. */
    public abstract void refresh();

    /** Whether the walk runs over cached rows. */
    public abstract boolean isCached();

    /**
     * The walk as a LineCursor: hasNext moves ahead once and remembers the answer, next hands out
     * the row moved to; rewind is reset, seek is seek.
     */
    LineCursor asLineCursor() {
        return new LineCursor() {
            public boolean hasNext() {
                if (!lookedAhead) {
                    hasNextRow = moveNext();
                    lookedAhead = true;
                }
                return hasNextRow;
            }

            public ChunkReader next() {
                if (!hasNext()) {
                    return null;
                }
                lookedAhead = false;
                return getRow();
            }

            public void rewind() {
                reset();
            }

            public void seek(int row) {
                lookedAhead = false;
                IndexSetCursor.this.seek(row);
            }
        };
    }
}
