package app.layout;

/**
 * A walk over the rows of a sheet between two row numbers, forwards or (reverse) backwards, as a
 * RowColumnSource hands it out: hasNext tells whether another row follows, next moves to it and
 * returns its cells.
 */
interface LineCursor {

    /** Whether another row follows; does not move. */
    boolean hasNext();

    /** Moves to the next row and returns its cells. */
    ChunkReader next();

    /** Back before the first row of the walk. */
    void rewind();

    /**
     * Positions the walk so that next returns the first row at or after row (at or before it when
     * walking backwards).
     */
    void seek(int row);
}
