package app.layout;

/**
 * One value shown as a rows by columns grid, the other cells holding the padding (ArrayFunctions'
 * array stacking: a single cell fitted to the other parts' extent is padded with #N/A rather than
 * repeated). The value sits at (row, column); the walk visits it alone, the padding is the
 * snapshot. kind is what size() reports.
 */
class RunElementView extends TileCursor {

    RunElementView(Operand value, Operand padding, int kind, int rows, int columns, int row, int column) {
        super(ArgumentHelper.buildMatrix(new Operand[][] {{value}}, padding), -row, -column, null, rows, columns, kind,
                padding, 0, 0, false, false, columns, false);
    }
}
