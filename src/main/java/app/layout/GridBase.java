/*
 * Base for a two-dimensional grid operand whose cells subclasses supply, reached by row and column
 * or by a flat row-major index. Row and column slicing (rangeFirst and rangeLast, and the sliceRow
 * and sliceColumn aliases) build a one-row or one-column sub-range through createSubRange. Both
 * accept a negative index counted from the end and write the row or column count back into the
 * holder. Printing and evaluation both walk the cells through visitCells, one with a
 * CollectionFormatter and one with a GridEvaluator.
 */
package app.layout;

abstract class GridBase extends BaseNode2 implements GridValue {

    @Override
    public boolean accepts(EvalContext context) {
        return true;
    }

    public Operand getCellAt(int index) {
        int columns = this.getColumnCount();
        // Row-major split: with 4 columns, flat index 9 gives row 2, column 1.
        return this.getCell(index / columns, index % columns);
    }

    public abstract GridBase createSubRange(int firstRow, int rowCount, int firstColumn, int columnCount);

    abstract Object computeCell(int row, int column, EvalContext context);

    protected abstract Object visitCells(ChartSink sink);

    abstract void appendCell(int row, int column, StringBuilder builder, FormulaPrinter printer);

    public abstract Operand getCell(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    @Override
    public byte kindCode() {
        return 32;
    }

    public abstract Operand getDefaultCell();

    @Override
    public int baseIndex() {
        return 0;
    }

    @Override
    public Operand rangeFirst(int[] indexHolder, EvalContext context) {
        int index = indexHolder[0];
        // The holder is overwritten with the row count, so a caller can read the extent after the
        // call; with 5 rows, index -1 becomes 5 + -1 = 4, the last row.
        indexHolder[0] = this.getRowCount();
        return this.createSubRange(index < 0 ? indexHolder[0] + index : index, 1, 0, this.getColumnCount());
    }

    @Override
    public void appendText(StringBuilder builder, FormulaPrinter printer) {
        int rows = this.getRowCount();
        int columns = this.getColumnCount();
        // show at most about 15 cells
        if (rows < 5) {
            columns = Math.min(columns, 15 / rows);
        } else if (columns < 5) {
            rows = Math.min(rows, 15 / columns);
        } else {
            rows = 3;
            columns = 3;
        }

        this.visitCells(new CollectionFormatter(this, printer, builder, rows, columns));
    }

    @Override
    public Operand rangeLast(int[] indexHolder, EvalContext context) {
        int index = indexHolder[0];
        // The same pattern by columns: the holder receives the column count, and with 6 columns
        // index -2 selects column 4 over all rows.
        indexHolder[0] = this.getColumnCount();
        return this.createSubRange(0, this.getRowCount(), index < 0 ? indexHolder[0] + index : index, 1);
    }

    @Override
    public int estimateSize(EvalContext context) {
        return 96;
    }

    @Override
    public int maxSize() {
        return 96;
    }

    @Override
    public Object spliterate(EvalContext context) {
        return this.visitCells(new GridEvaluator(this, context));
    }

    @Override
    public boolean isParallel() {
        return false;
    }

    /** The row slice of Operand: rangeFirst. */
    @Override
    public Operand sliceRow(int[] indexHolder, EvalContext context) {
        return this.rangeFirst(indexHolder, context);
    }

    /** The column slice of Operand: rangeLast. */
    @Override
    public Operand sliceColumn(int[] indexHolder, EvalContext context) {
        return this.rangeLast(indexHolder, context);
    }

    /** An array operand prints as its array constant (appendText). */
    @Override
    public void appendTo(StringBuilder builder, FormulaPrinter printer) {
        this.appendText(builder, printer);
    }
}
