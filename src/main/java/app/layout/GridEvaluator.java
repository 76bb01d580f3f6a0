package app.layout;

/**
 * Computes the cells of a GridBase as it walks them (GridBase.spliterate): one Object[] per row
 * holding each cell's value in context. Cells the walk reports as default take the grid's default
 * cell's value, computed once.
 */
final class GridEvaluator implements ChartSink {
    private final GridBase grid;
    private final EvalContext context;
    private Object[][] rows;
    private Object[] current;
    private Object defaultValue;
    private boolean hasDefault;

    GridEvaluator(GridBase grid, EvalContext context) {
        this.grid = grid;
        this.context = context;
    }

    /** The value of the grid's default cell, computed on first use. */
    private Object defaultValue() {
        if (!this.hasDefault) {
            this.defaultValue = this.grid.getDefaultCell().valueAt(this.context);
            this.hasDefault = true;
        }
        return this.defaultValue;
    }

    /** Starts row number row with columns cells. */
    private void startRow(int row, int columns) {
        this.current = new Object[columns];
        this.rows[row] = this.current;
    }

    @Override
    public void setIndex(int rowCount) {
        this.rows = new Object[rowCount][];
        this.current = null;
    }

    @Override
    public void setRange(int row, int columns) {
        this.startRow(row, columns);
    }

    @Override
    public void setRowRange(int row, int columns) {
        this.startRow(row, columns);
        this.setSpan(0, columns);
    }

    @Override
    public void fillCells(int firstRow, int endRow, int columns) {
        for (int row = firstRow; row < endRow; row++) {
            this.setRowRange(row, columns);
        }
    }

    @Override
    public void setSpan(int first, int end) {
        for (int column = first; column < end; column++) {
            this.current[column] = this.defaultValue();
        }
    }

    @Override
    public void setTriple(int column, int row, int sourceColumn) {
        this.current[column] = this.grid.computeCell(row, sourceColumn, this.context);
    }

    @Override
    public void setNode(int column, Operand node) {
        this.current[column] = node.valueAt(this.context);
    }

    @Override
    public Object getContent() {
        return this.rows;
    }
}
