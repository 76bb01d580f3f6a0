/*
 * Exposes a two-dimensional double array, held by reference, as a TileGrid. Rows may be null or of
 * different lengths: rowLength and row treat a null row as empty or absent, while the cell
 * accessors index the array directly.
 */
package app.layout;

class DoubleMatrixView implements TileGrid {
    private final double[][] data;

    public DoubleMatrixView(double[][] data) {
        this.data = data;
    }

    @Override
    public boolean matches(int row, int column, Operand other) {
        // Compares with double ==, so a NaN cell never matches.
        return other.isNumber() && ((NumberValue2) other).doubleValue() == this.data[row][column];
    }

    @Override
    public int rowCount() {
        return this.data.length;
    }

    @Override
    public int columnCount() {
        // The width is the longest non-null row, e.g. rows of lengths 2, null, 5 give 5.
        int width = 0;
        for (double[] row : data) {
            if (row != null && row.length > width) {
                width = row.length;
            }
        }

        return width;
    }

    @Override
    public int rowLength(int row) {
        return this.data[row] == null ? 0 : this.data[row].length;
    }

    @Override
    public ArrayValue row(int row) {
        return this.data[row] == null ? null : new NumberArrayValues(this.data[row]);
    }

    @Override
    public void appendCell(int row, int column, StringBuilder buffer, FormulaPrinter printer) {
        buffer.append(this.data[row][column]);
    }

    @Override
    public boolean contentEquals(TileGrid other) {
        // Equal only when both views share the very same array object; equal contents in separate
        // arrays do not count.
        return other instanceof DoubleMatrixView && ((DoubleMatrixView) other).data == this.data;
    }

    @Override
    public Operand cellAt(int row, int column) {
        return new NumberValue2(this.data[row][column]);
    }

    @Override
    public int rowType(int dimension) {
        // Every dimension reports the same type, 1.
        return 1;
    }

    @Override
    public Object evaluate(int row, int column, EvalContext lctx) {
        return data[row][column];
    }
}
