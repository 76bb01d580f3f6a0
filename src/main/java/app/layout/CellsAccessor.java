package app.layout;

/**
 * Row access of a sheet through a cache of its rows (ImmutableCellCache): the rows are held in
 * slots sorted by row number, slot 0 the lowest. The slot methods (getRowStartColumn, getRowKey
 * of the cache) take slot numbers; the other methods take row numbers.
 */
interface CellsAccessor {

    /** Whether the rows seen through the accessor stay as they were when it was made. */
    boolean isImmutable();

    /** The number of rows held in slots. */
    int getRowCount();

    /** The reader of the row with that number; null when the sheet has no such row. */
    ChunkReader getRow(int rowIndex);

    /** The row with that number as a CellRef; null when the sheet has no such row. */
    CellRef getCellRef(int rowIndex);

    /** The last row holding a cell with content, as the accessor found it when it was made. */
    int getLastDataRow();

    /** The row number of the row held in slot (the slots are sorted by it). */
    int getRowStartColumn(int slot);

    /** The cell at row and column; null when there is none. */
    Cell getCell(int row, int column);

    /** The last row, as the accessor found it when it was made. */
    int getLastRow();

    /**
     * The value of the cell in row at column key.code; null when the sheet has no such row or the
     * row no entry at that column. flags are passed on to the row's reader.
     */
    CellValue3 getCellValue(int row, CellValue3 key, int flags);

    /**
     * A walk over the rows numbered first to last (negative: open ends), from the highest down
     * when backwards is set, else from the lowest up.
     */
    IndexSetCursor enumerateRows(int first, int last, boolean backwards);
}
