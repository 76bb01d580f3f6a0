package app.layout;

/**
 * The AutoFilter of a sheet or of a table (BrtBeginAFilter / AUTOFILTERINFO, XLSX autoFilter):
 * the cell range it covers, header row first, and its filter columns. The columns are numbered
 * from the range's first column.
 */
class ColorRef {
    /** The range the filter covers; null until one is set. */
    private CellRange range;

    /**
     * The object the filter belongs to: null or the Sheet for a sheet's own AutoFilter, the table
     * (ByteUtils) for a table's; the BIFF8 writers store the table's id for the latter.
     */
    Object frame;

    /**
     * Whether the sheet's hidden rows may no longer match the filter columns (a reader clears it
     * once the file's own hidden rows, which the filter produced, are read with the columns).
     */
    boolean dirty;

    /** The filter columns, in record order. */
    final FilterColumnList columns = new FilterColumnList(this);

    /** The filter's sort state (a SortData record with sfp 2); made on first use. */
    private SortState sortState;

    SortState getSortState() {
        if (this.sortState == null) {
            this.sortState = new SortState();
        }
        return this.sortState;
    }

    /** The range the filter covers, or null. */
    CellRange getRange() {
        return this.range;
    }

    /** Sets the covered range and keeps the filter columns. */
    void setRange(CellRange range) {
        this.setRange(range, false);
    }

    /**
     * Sets the covered range. With clearColumns the filter columns are dropped, as their column
     * numbers refer to the old range.
     */
    void setRange(CellRange range, boolean clearColumns) {
        this.range = CellRange.copyOf(range);
        if (clearColumns) {
            this.columns.clear();
        }
    }

    /** Sets the covered range from its bounds (first/last row and column, 0-based). */
    void setBounds(int firstRow, int firstColumn, int lastRow, int lastColumn, boolean clearColumns) {
        this.setRange(new CellRange(firstRow, firstColumn, lastRow, lastColumn), clearColumns);
    }
}
