package app.layout;

/**
 * The cells of one sheet: the sheet, its rows (RowSet hands out the CellRef of a row) and the
 * bookkeeping the rows update while cells are written (the highest column used, the changed flag).
 */
class CellFactory {
    /** The sheet the cells belong to. */
    Sheet sheet;
    /** The rows of the sheet. */
    RowSet rows;
    /** The index of the rows: a record per row and the row's cells (a ChunkReader) by position. */
    IndexSet indexSet;
    /** The match settings the rows' validity check uses. */
    MatchContext matchContext;
    /** Whether the rows hand out their cells through a RangeLayout instead of a cell cache. */
    boolean rangeLayout;
    /** The highest column index a row of the sheet uses. */
    private short maxColumn;
    /** Set when a cell or a row changed since the sheet was last written or laid out. */
    private boolean dirty;

    CellFactory(Sheet sheet) {
        this.sheet = sheet;
    }

    Sheet getSheet() {
        return this.sheet;
    }

    RowSet getRowSet() {
        return this.rows;
    }

    IndexSet getIndexSet() {
        return this.indexSet;
    }

    Workbook2 getWorkbook() {
        return this.sheet.getWorkbook();
    }

    /** The style pool of the sheet's workbook, which cell styles are made from and added to. */
    Workbook2 getStylePool() {
        return this.sheet.workbook;
    }

    boolean usesRangeLayout() {
        return this.rangeLayout;
    }

    int getMaxColumn() {
        return this.maxColumn;
    }

    void setMaxColumn(short maxColumn) {
        this.maxColumn = maxColumn;
    }

    void markDirty() {
        this.dirty = true;
    }

    boolean isDirty() {
        return this.dirty;
    }

    /** The cell at row and column, or null when the row or the cell does not exist. */
    Cell getCell(int row, int column) {
        return this.getCell(row, column, false);
    }

    /**
     * The cell at row and column; with create, the row and the cell are made when missing,
     * otherwise null is returned for them.
     */
    Cell getCell(int row, int column, boolean create) {
        CellRef cells = this.rows.getRow(row, create, false, false);
        if (cells == null) {
            return null;
        }
        return create ? cells.getCellOrCreate(column) : cells.getCellAt(column);
    }
}
