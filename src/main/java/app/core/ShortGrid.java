/*
 * Data buffer of shorts kept as one array per bank, height arrays of width each; getElem reads
 * bank 0 at the shared offset, while the per-bank accessors add the offset held in data[bank].
 */
package app.core;

public final class ShortGrid extends DataBuffer {
    short[][] rows;
    short[] firstRow;

    public ShortGrid(int width, int height) {
        super(2, width, height);
        this.rows = new short[height][];
        for (int row = 0; row < height; ++row) {
            this.rows[row] = new short[width];
        }
        this.firstRow = this.rows[0];
    }

    @Override
    public final int getElem(int i) {
        return this.firstRow[i + this.offset];
    }

    @Override
    public final int getElemOffset(int bank, int i) {
        return this.rows[bank][i + this.data[bank]];
    }

    @Override
    public final void setElem(int bank, int i, int val) {
        // The cast keeps the low 16 bits, e.g. 70000 is stored as 4464.
        this.rows[bank][i + this.data[bank]] = (short) val;
    }

    public final short[] getFirstRow() {
        return this.firstRow;
    }

}
