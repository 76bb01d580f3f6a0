package app.layout;

/**
 * Walks the cells of a sheet row by row: nextPage moves to the next row and gives its cells (the
 * row's ChunkReader; null after the last row), nextValue gives the next cell of that row (null at
 * its end), currentRow the cell nextValue gave last, as a Cell.
 */
interface RowIterator {

    ChunkReader nextPage();

    CellValue3 nextValue();

    Cell currentRow();
}
