package app.layout;

/**
 * The rows of a sheet between two row numbers as pages for a TableCursor: the cursor stands on a
 * page (current, the cells of one row), hasNext tells whether it stands on one, advance moves to
 * the next row of the range. Reads through a RowRangeCursor.
 */
final class TablePager {

    private final RowRangeCursor rows;

    private ChunkReader page;

    private TablePager(RowRangeCursor rows) {
        this.rows = rows;
        this.advance();
    }

    /**
     * The rows firstRow to lastRow of owner (a negative bound leaves that end open); null when the
     * sheet has no row index. readOnly is accepted for the callers that pass it: the pages are the
     * sheet's own rows, each telling whether it may be written (ChunkReader.isReadOnly).
     */
    static TablePager open(CellFactory owner, int firstRow, int lastRow, boolean readOnly) {
        RowRangeCursor rows = RowRangeCursor.select(owner, firstRow, lastRow);
        return rows == null ? null : new TablePager(rows);
    }

    /** Whether the pager stands on a page. */
    boolean hasNext() {
        return this.page != null;
    }

    /** The page the pager stands on; null past the last. */
    ChunkReader current() {
        return this.page;
    }

    /** Moves to the next page of the range. */
    void advance() {
        this.page = this.rows.hasNextBlock() ? this.rows.nextBlock() : null;
    }
}
