/*
 * Exposes a possibly jagged int[][] as a grid whose cells read as NumberValue2 operands, appended
 * text or boxed ints; null rows count as length 0 and give no row value.
 */
package app.layout;

/**
 * Read-only {@link app.layout.TileGrid} backed by a raw {@code int[][]}.
 */
class IntGridView implements TileGrid {
    private final int[][] cells;

    public IntGridView(int[][] cells) {
        this.cells = cells;
    }

    @Override
    public boolean matches(int row, int col, Operand operand) {
        // Only finite operands can match, and the int cell widens to double, so a cell holding 3
        // matches 3.0 but not 3.5.
        return operand.isFinite() && ((NumberValue2)operand).doubleValue() == cells[row][col];
    }

    @Override
    public int rowCount() {
        return cells.length;
    }

    @Override
    public int columnCount() {
        // Width is the longest non-null row: rows of 2 and 5 cells give 5.
        int width = 0;
        for (int[] row : cells) {
            if (row != null && row.length > width) width = row.length;
        }
        return width;
    }

    @Override
    public int rowLength(int row) {
        return cells[row] == null ? 0 : cells[row].length;
    }

    @Override
    public ArrayValue row(int row) {
        return cells[row] == null ? null : new IntArrayData(cells[row]);
    }

    @Override
    public void appendCell(int row, int col, StringBuilder out, FormulaPrinter style) {
        out.append(cells[row][col]);
    }

    @Override
    public boolean contentEquals(TileGrid other) {
        // Equality is identity of the backing array, not a cell-by-cell comparison.
        return other instanceof IntGridView && ((IntGridView)other).cells == cells;
    }

    @Override
    public Operand cellAt(int row, int col) {
        return new NumberValue2(cells[row][col]);
    }

    @Override
    public Object evaluate(int row, int col, EvalContext context) {
        return cells[row][col];
    }

    @Override
    public int rowType(int index) {
        return 0;
    }
}
