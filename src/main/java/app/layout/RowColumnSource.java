/*
 * Declares indexed access to a grid source: validity, count and size, cell and range lookup, row
 * readers, cursors and item replacement.
 */
package app.layout;

interface RowColumnSource {
    boolean isValid();

    CellValue3 setItem(final int p0, final CellValue3 p1, final int p2);

    Cell getRange(final int p0, final int p1);

    int getCount();

    int getSize();

    LineCursor getCursor(final int p0, final int p1, final boolean p2);

    ChunkReader getRow(final int p0);

    CellRef getCell(final int p0);
}
