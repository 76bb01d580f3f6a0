package app.layout;

/**
 * Holds the caller's array reference; rows may be null or of differing lengths.
 */
class DoubleMatrixView implements TileGrid {
    private final double[][] data;

    public DoubleMatrixView(double[][] data) {
        this.data = data;
    }

    @Override
    public boolean matchesAt(int row, int column, Operand other) {
        // Exact double equality, so NaN never matches.
        return other.isNumber() && ((NumberValue2) other).doubleValue() == this.data[row][column];
    }

    @Override
    public int rowCount() {
        return this.data.length;
    }

    @Override
    public int maxColumnCount() {
        int width = 0;
        for (double[] row : data) {
            if (row != null && row.length > width) {
                width = row.length;
            }
        }

        return width;
    }

    @Override
    public int columnCount(int row) {
        return this.data[row] == null ? 0 : this.data[row].length;
    }

    @Override
    public ArrayValue rowView(int row) {
        return this.data[row] == null ? null : new NumberArrayValues(this.data[row]);
    }

    @Override
    public void appendCell(int row, int column, StringBuilder buffer, FormulaPrinter printer) {
        buffer.append(this.data[row][column]);
    }

    @Override
    public boolean sameData(TileGrid other) {
        // Same array object only, not equal contents.
        return other instanceof DoubleMatrixView && ((DoubleMatrixView) other).data == this.data;
    }

    @Override
    public Operand cellAt(int row, int column) {
        return new NumberValue2(this.data[row][column]);
    }

    @Override
    public int depth(int dimension) {
        return 1;
    }

    @Override
    public Object cellValue(int row, int column, EvalContext lctx) {
        // Returned autoboxed as a Double.
        return data[row][column];
    }
}
