package app.layout;

/**
 * A cursor over the rows of a sheet's cell store whose numbers lie in a given range
 * (CellFactory.find): the rows are visited in row order, each handed out as its cells
 * (ChunkReader) and as its row (CellRef). hasNext moves to the next row; the cursor starts
 * before the first one.
 */
class SourceCursor {
    private final CellFactory cells;
    /** The position (in the row index, not the row number) of the first row of the range. */
    private final int start;
    /** One past the position of the last row of the range. */
    private final int end;
    /** Whether rows are handed out with a small cell cache (CellFactory.find's compact flag). */
    private final boolean compact;
    /** The position of the current row; start - 1 before the first hasNext. */
    private int pos;
    /** The current row, made on first use. */
    private CellRef row;

    SourceCursor(CellFactory cells, int start, int end, boolean compact) {
        this.cells = cells;
        this.start = start;
        this.end = end;
        this.compact = compact;
        this.pos = start - 1;
    }

    /** Whether the range holds no row at all. */
    boolean isEmpty() {
        return this.end <= this.start;
    }

    /** Moves to the next row of the range; false (and no move) when the range has no more rows. */
    boolean hasNext() {
        if (this.pos + 1 >= this.end) {
            return false;
        }
        this.pos++;
        this.row = null;
        return true;
    }

    /** The cells of the current row. */
    ChunkReader current() {
        return this.loadRecord().reader;
    }

    /** The current row. */
    CellRef loadRecord() {
        if (this.row == null) {
            this.row = this.cells.getRowSet().getRowAt(this.pos, this.compact);
        }
        return this.row;
    }

    /** The position of the current row in the sheet's row index. */
    int position() {
        return this.pos;
    }

    /** Goes back to before the first row of the range. */
    void rewind() {
        this.pos = this.start - 1;
        this.row = null;
    }

    /**
     * Puts the cursor back on the row at position (a position this cursor handed out), so that the
     * next hasNext moves past it. count is the number of cells the caller found in that row; a
     * cursor over whole rows moves by rows, so it does not change where the cursor stands.
     * Positions outside the range leave the cursor rewound.
     */
    void seek(int count, int position) {
        this.rewind();
        if (position >= this.start && position < this.end) {
            this.pos = position;
        }
    }
}
