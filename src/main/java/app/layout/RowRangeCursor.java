package app.layout;

/**
 * The rows of a sheet between two row numbers, handed out one block at a time: a block is the
 * cells of one row (the row's ChunkReader in the sheet's row index), in row order. A negative
 * first row starts at the sheet's first row, a negative last row runs to its last row.
 * PivotRowIterator reads a source range through it.
 */
final class RowRangeCursor {
    private final CellFactory owner;
    private final IndexSet index;
    private final int lastRow;
    /** The position (in the row index) of the next block. */
    private int next;
    /** The block nextBlock handed out last; null before the first. */
    private ChunkReader current;
    /** Rows marked since beginUpdate: first and last row number, -1 when none. */
    private int markedFirst = -1;
    private int markedLast = -1;

    RowRangeCursor(CellFactory owner, int firstRow, int lastRow) {
        this.owner = owner;
        this.index = owner.getIndexSet();
        this.lastRow = lastRow;
        if (firstRow < 0) {
            this.next = 0;
        } else {
            int position = index.search(firstRow, -1);
            this.next = position < 0 ? -position - 1 : position;
        }
    }

    /** The rows of owner from firstRow to lastRow; null when the sheet has no row index. */
    static RowRangeCursor select(CellFactory owner, int firstRow, int lastRow) {
        return owner.getIndexSet() == null ? null : new RowRangeCursor(owner, firstRow, lastRow);
    }

    /** Whether the rows are kept in a packed store (never: the row index hands out its chunks). */
    boolean isPacked() {
        return false;
    }

    /** Whether a row of the range follows the block handed out last. */
    boolean hasNextBlock() {
        int count = index.nextIndex(-1, true) + 1;
        if (next >= count) {
            return false;
        }
        return lastRow < 0 || index.getChild(next).getIndex() <= lastRow;
    }

    /** The cells of the next row of the range. */
    ChunkReader nextBlock() {
        current = index.getChild(next++);
        return current;
    }

    /** The last row number of the range (the sheet's last row when it is open). */
    int getEnd() {
        if (lastRow >= 0) {
            return lastRow;
        }
        int last = index.nextIndex(-1, true);
        return last < 0 ? -1 : index.getChild(last).getIndex();
    }

    /** Starts a new set of marked rows. */
    void beginUpdate() {
        markedFirst = -1;
        markedLast = -1;
    }

    /**
     * Marks the rows from first to last as read to the end (the walk moved past them); the marks
     * only widen the span getMarkedFirst/getMarkedLast report.
     */
    void markRange(int first, int last) {
        if (markedFirst < 0 || first < markedFirst) {
            markedFirst = first;
        }
        if (last > markedLast) {
            markedLast = last;
        }
    }

    int getMarkedFirst() {
        return markedFirst;
    }

    int getMarkedLast() {
        return markedLast;
    }

    /** The row of the block handed out last, as a CellRef; null before the first block. */
    CellRef getRowInfo() {
        return current == null ? null : new CellRef(owner, owner.getRowSet(), current, false);
    }
}
