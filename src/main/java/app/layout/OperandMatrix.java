package app.layout;

/**
 * A grid of operands (an array built from plain Java values, ArgumentHelper.fromRawObject); rows
 * may be null or of differing lengths. The array is kept as passed.
 */
class OperandMatrix implements TileGrid {
    private final Operand[][] data;

    public OperandMatrix(Operand[][] data) {
        this.data = data;
    }

    @Override
    public boolean matches(int row, int column, Operand other) {
        return this.data[row][column].isEqualTo(other);
    }

    @Override
    public int rowCount() {
        return this.data.length;
    }

    @Override
    public int columnCount() {
        int width = 0;
        for (Operand[] row : data) {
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
        return this.data[row] == null ? null : new LinkedSegment(this.data[row]);
    }

    @Override
    public void appendCell(int row, int column, StringBuilder buffer, FormulaPrinter printer) {
        this.data[row][column].appendTo(buffer, printer);
    }

    @Override
    public boolean contentEquals(TileGrid other) {
        // Same array object only, not equal contents.
        return other instanceof OperandMatrix && ((OperandMatrix) other).data == this.data;
    }

    @Override
    public Operand cellAt(int row, int column) {
        return this.data[row][column];
    }

    // Operands of any kind, as an operand array reports them.
    @Override
    public int rowType(int row) {
        return 4;
    }

    @Override
    public Object evaluate(int row, int column, EvalContext context) {
        return this.data[row][column].getValue();
    }
}
