/*
 * Grid of int rows, each read and written at a per-row start offset taken from the inherited data
 * array. The first row is also held as firstRow, so getElem reads it at the inherited offset
 * without a row lookup.
 */
package app.core;

public final class IntGrid extends DataBuffer {
    int[][] rows;
    int[] firstRow;

    public IntGrid(int rowLength) {
        super(3, rowLength);
        this.firstRow = new int[rowLength];
        this.rows = new int[1][];
        this.rows[0] = this.firstRow;
    }

    public IntGrid(int rowLength, int rowCount) {
        super(3, rowLength, rowCount);
        this.rows = new int[rowCount][];

        for (int i = 0; i < rowCount; ++i) {
            this.rows[i] = new int[rowLength];
        }

        // firstRow aliases rows[0], so setElem on row 0 is seen through getElem and getFirstRow.
        this.firstRow = this.rows[0];
    }

    @Override
    public final int getElem(int row) {
        return this.firstRow[row + this.offset];
    }

    @Override
    public final int getElemOffset(int row, int col) {
        return this.rows[row][col + this.data[row]];
    }

    @Override
    public final void setElem(int row, int col, int value) {
        this.rows[row][col + this.data[row]] = value;
    }

    public final int[] getFirstRow() {
        return this.firstRow;
    }
}
