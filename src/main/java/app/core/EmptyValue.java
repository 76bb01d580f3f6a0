package app.core;

/**
 * A data buffer that stores its elements as rows of floats.
 */
public final class EmptyValue extends DataBuffer {
    float[][] rows;
    float[] firstRow;

    public EmptyValue(int width, int height) {
        super(4, width, height);
        rows = new float[height][];
        for (int i = 0; i < height; ++i) {
            rows[i] = new float[width];
        }
        // getElem reads only the first row.
        firstRow = rows[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getElem(int i) {
        // The cast truncates toward zero, so 2.9f reads as 2.
        return (int) firstRow[i + offset];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getElemOffset(int linenum, int i) {
        // Each row is shifted by data[linenum] from the base class.
        return (int) rows[linenum][i + data[linenum]];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setElem(int linenum, int i, int val) {
        // Stored as a float, so ints above 2^24 lose precision.
        rows[linenum][i + data[linenum]] = val;
    }

    /**
     * Gets the first row of data the array buffers.
     */
    public final float[] getFirstRow() {
        return firstRow;
    }

}
