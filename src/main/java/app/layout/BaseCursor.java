package app.layout;

/**
 * Hands out the rows of a sheet's cell store as CellRefs (RowCursor): the sheet (grid) and its rows
 * (RowSet, over the sheet's row index). A subclass makes a row from a position of the row index
 * (createNode) and opens a row by its number (openNode, usually through locateNode); reset,
 * getSentinel and setLimit let a cursor that walks a window of rows start over, tell its end marker
 * and bound the walk.
 */
abstract class BaseCursor {

    /** The sheet whose rows are handed out. */
    final CellFactory grid;

    /** The sheet's rows. */
    final RowSet rows;

    BaseCursor(CellFactory grid, RowSet rows) {
        this.grid = grid;
        this.rows = rows;
    }

    /** The row at position (not row number) of the row index; compact rows cache few cells. */
    public abstract CellRef createNode(int position, boolean compact);

    /** The row with number row; with create a missing row is added, otherwise null is returned for it. */
    public abstract CellRef openNode(int row, boolean compact, boolean shared, boolean create);

    /** Starts the walk over. */
    public abstract void reset();

    /** The value that marks the end of the walk. */
    public abstract int getSentinel();

    /** Bounds the walk at limit. */
    public abstract void setLimit(int limit);

    /**
     * The row with number row, looked up in the sheet's row index (RowSet.getRow): with create a
     * missing row is added empty, otherwise null is returned for it.
     */
    CellRef locateNode(int row, boolean compact, boolean shared, boolean create) {
        return this.rows.getRow(row, create, compact, shared);
    }
}
