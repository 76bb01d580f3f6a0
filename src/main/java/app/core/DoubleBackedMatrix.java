/*
 * Stores integer elements as doubles in one array per row and truncates them toward zero when
 * reading.
 */
package app.core;

public final class DoubleBackedMatrix extends DataBuffer {
    double[][] rows;
    double[] firstRow;
    
    public DoubleBackedMatrix(int width, int height) {
        super(5, width, height);
        rows = new double[height][];
        for (int row = 0; row < height; row++) {
            rows[row] = new double[width];
        }
        // Height must be at least one because rows[0] is read here.
        this.firstRow = rows[0];
    }

    @Override
    public final int getElem(int index) {
        return (int)this.firstRow[index + offset];
    }

    @Override
    public final int getElemOffset(int row, int column) {
        // The inherited data array gives each row its own column offset; getElem instead uses the
        // first row and the single offset.
        return (int)this.rows[row][column + this.data[row]];
    }

    @Override
    public final void setElem(int row, int column, int value) {
        this.rows[row][column + this.data[row]] = value;
    }
}
