package app.layout;

/**
 * The rows of a sheet as a read mode reads them when no snapshot is taken (IndexSet.createCursor
 * for the modes other than the immutable ones): every lookup goes to the sheet's row index as it
 * is now, so rows added or changed during the pass are seen. Rows are found by row number; a walk
 * (getCursor) runs over the positions of the index between two row numbers.
 */
class SimpleNode implements RowColumnSource {

    private final CellFactory owner;

    private final RowSet rows;

    SimpleNode(CellFactory owner, RowSet rows) {
        this.owner = owner;
        this.rows = rows;
    }

    /** Not a fixed snapshot: the rows may change while the source is in use. */
    public boolean isValid() {
        return false;
    }

    /**
     * The value of the cell in row at column key.code, read into key; null when the sheet has no
     * such row or the row no entry at that column.
     */
    public CellValue3 setItem(int row, CellValue3 key, int flags) {
        ChunkReader reader = getRow(row);
        if (reader == null) {
            return null;
        }
        int pos = reader.positionOf(key.code);
        return pos < 0 ? null : reader.cellAt(pos, key, flags);
    }

    /** The cell at row and column; null when there is none. */
    public Cell getRange(int row, int column) {
        CellRef ref = getCell(row);
        return ref == null ? null : ref.pager.get(column, true, false);
    }

    /** The number of rows the sheet's row index holds. */
    public int getCount() {
        return this.rows.getCount();
    }

    /** One past the highest row number held (0 when the sheet has no rows). */
    public int getSize() {
        IndexSet index = this.owner.getIndexSet();
        int last = index.nextIndex(-1, true);
        return last < 0 ? 0 : index.getChild(last).getIndex() + 1;
    }

    /** A walk over the rows numbered first to last, from the last backwards when reverse is set. */
    public LineCursor getCursor(int first, int last, boolean reverse) {
        return new RowWalk(this.owner.getIndexSet(), first, last, reverse);
    }

    /** The row with that number; null when the sheet has none. */
    public ChunkReader getRow(int row) {
        IndexSet index = this.owner.getIndexSet();
        int pos = index.search(row, -1);
        return pos < 0 ? null : index.getChild(pos);
    }

    /** The row with that number as a CellRef; null when the sheet has none. */
    public CellRef getCell(int row) {
        return this.rows.getRow(row, false, false, false);
    }

    /** The index positions of the rows in a range of row numbers, walked one way. */
    private static final class RowWalk implements LineCursor {
        private final IndexSet index;
        private final int first;
        private final int last;
        private final boolean reverse;
        /** The position next returns. */
        private int position;

        RowWalk(IndexSet index, int first, int last, boolean reverse) {
            this.index = index;
            this.first = first;
            this.last = last;
            this.reverse = reverse;
            rewind();
        }

        /** The first position holding a row numbered row or higher. */
        private int ceiling(int row) {
            int pos = this.index.search(row, -1);
            return pos < 0 ? -pos - 1 : pos;
        }

        /** The last position holding a row numbered row or lower. */
        private int floor(int row) {
            int pos = this.index.search(row, -1);
            return pos < 0 ? -pos - 2 : pos;
        }

        public boolean hasNext() {
            if (this.position < 0 || this.position > this.index.nextIndex(-1, true)) {
                return false;
            }
            int row = this.index.getChild(this.position).getIndex();
            return row >= this.first && row <= this.last;
        }

        public ChunkReader next() {
            ChunkReader row = this.index.getChild(this.position);
            this.position += this.reverse ? -1 : 1;
            return row;
        }

        public void rewind() {
            this.position = this.reverse ? floor(this.last) : ceiling(this.first);
        }

        public void seek(int row) {
            this.position = this.reverse ? floor(row) : ceiling(row);
        }
    }
}
