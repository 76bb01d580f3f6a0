package app.layout;

/**
 * The rows of a sheet as CellRefs: a row is looked up in the sheet's row index (IndexSet, sorted
 * by row number) and handed out over the cells of its entry; the rows report the cells written
 * into them, so the sheet keeps its highest column and its changed flag.
 */
class RowSet {
    final CellFactory owner;

    /**
     * The source rows are read through while a render pass holds the sheet in a read mode
     * (setMode); null when rows are read from the sheet's row index directly.
     */
    RowColumnSource source;

    /**
     * The row size table of a render pass (the render engine saves it while it prepares a sheet
     * and puts it back between passes); null when rows are measured from the sheet directly.
     */
    FontTable2 table;

    /** The read mode set by setMode (16 and 17 as the render engine sets them), 0 for none. */
    private int mode;

    /** Option bits of the current read mode (setOption). */
    private int options;

    RowSet(CellFactory owner) {
        this.owner = owner;
    }

    /** Switches to read mode mode: rows are read through a source the row index creates for it. */
    void setMode(int mode) {
        this.mode = mode;
        this.source = this.owner.getIndexSet().createCursor(this.owner, this, mode);
    }

    int getMode() {
        return this.mode;
    }

    /** Sets or clears option bit (a bit number, 0..31) of the read mode. */
    void setOption(int bit, boolean on) {
        if (on) {
            this.options |= 1 << bit;
        } else {
            this.options &= ~(1 << bit);
        }
    }

    boolean hasOption(int bit) {
        return (this.options & (1 << bit)) != 0;
    }

    /** Leaves the read mode: rows are read from the row index again. */
    void reset() {
        this.mode = 0;
        this.options = 0;
        this.source = null;
    }

    /** Drops the render pass's row size table: rows are measured from the sheet again. */
    void restoreTable() {
        this.table = null;
    }

    /**
     * The row with the given number; with create a missing row is added (empty), otherwise null is
     * returned for it. compact rows cache only a few cells. The last flag is not used by the
     * lookup itself.
     */
    CellRef getRow(int row, boolean create, boolean compact, boolean shared) {
        IndexSet index = this.owner.getIndexSet();
        int position = index.search(row, -1);
        if (position < 0) {
            if (!create) {
                return null;
            }
            RecordState record = new RecordState();
            record.index = row;
            position = index.insertEntry(-position - 1, record, 0);
        }
        return new CellRef(this.owner, this, index.getChild(position), compact);
    }

    /** The number of rows the sheet's row index holds: one past the last position (0 when empty). */
    int getCount() {
        return this.owner.getIndexSet().nextIndex(-1, true) + 1;
    }

    /** The row at position (not row number) of the sheet's row index. */
    CellRef getRowAt(int position) {
        return getRowAt(position, false);
    }

    /** The row at position (not row number) of the sheet's row index; compact rows cache few cells. */
    CellRef getRowAt(int position, boolean compact) {
        return new CellRef(this.owner, this, this.owner.getIndexSet().getChild(position), compact);
    }

    /** Called when a cell is stored in row: the sheet is changed and may use a higher column. */
    void storeCell(Cell cell, CellRef row) {
        this.owner.markDirty();
        if (cell.getColumn() > this.owner.getMaxColumn()) {
            this.owner.setMaxColumn((short) cell.getColumn());
        }
    }
}
