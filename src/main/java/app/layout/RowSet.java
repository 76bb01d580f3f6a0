package app.layout;

/**
 * The rows of a sheet as CellRefs: a row is looked up in the sheet's row index (IndexSet, sorted
 * by row number) and handed out over the cells of its entry; the rows report the cells written
 * into them, so the sheet keeps its highest column and its changed flag.
 */
class RowSet {
    final CellFactory owner;

    RowSet(CellFactory owner) {
        this.owner = owner;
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

    /** Called when a cell is stored in row: the sheet is changed and may use a higher column. */
    void storeCell(Cell cell, CellRef row) {
        this.owner.markDirty();
        if (cell.getColumn() > this.owner.getMaxColumn()) {
            this.owner.setMaxColumn((short) cell.getColumn());
        }
    }
}
