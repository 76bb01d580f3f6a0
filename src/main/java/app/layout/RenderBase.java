package app.layout;

/**
 * Evaluates the result cells of a data table (a TABLE frame): each result cell is its formula
 * computed with the table's input cell(s) replaced by the values in the table's header row (above
 * the results) and header column (left of them). The frame's range holds the result cells; the
 * header row is the row above it and the header column the column left of it.
 * <p>
 * A one-input table substitutes firstKey (the row input) or secondKey (the column input) and takes
 * its formulas from the header column or the header row; a two-input table (trackRows)
 * substitutes both and takes its one formula from the corner cell.
 * <p>
 * Subclasses walk the cells and keep the per-column header values; this class holds the table
 * geometry, the input keys and the walk state they share.
 */
abstract class RenderBase {
    /** The evaluation context the cells are computed in; replaced by a child context while nested. */
    EvalContext context;

    /** The result cells of the table. */
    final CellRange area;

    /** The header column (input values of the column input, or the formulas of a row-input table). */
    final int baseIndex;

    /** The header row. */
    final int startRow;

    /** Packed keys (Cell.toKey) of the row input and the column input cells. */
    final long firstKey;
    final long secondKey;

    /** Whether the row input and the column input are substituted. */
    final boolean trackFirst;
    final boolean trackSecond;

    /** Two-input table: both inputs are substituted and the corner cell holds the formula. */
    final boolean trackRows;

    /** Set once the corner value turned out constant (or an error): every result takes it. */
    boolean usePending;

    /** Whether the first walk over the whole table is still to be done. */
    boolean pendingLoop = true;

    /** Set while a cell is being computed, so a re-entrant call runs in a child context. */
    boolean inEvaluation;

    /** Result cells still to compute; the saved cell states are put back when it drops below one. */
    int depthCounter;

    /** Row and column where an interrupted walk stopped; -1 while there is none. */
    int currentRow = -1;
    int currentCol = -1;

    RenderBase(TextFrame frame, EvalContext context) {
        this.context = context;
        this.area = CellRange.copyOf(frame.getRange());
        this.startRow = this.area.firstRow - 1;
        this.baseIndex = this.area.firstColumn - 1;
        this.trackFirst = frame.hasPrimaryRange();
        this.trackSecond = frame.hasSecondaryRange();
        this.trackRows = this.trackFirst && this.trackSecond;
        this.firstKey = this.trackFirst ? Cell.toKey(context.sheetIndex, frame.primaryStart, frame.primaryEnd) : -1L;
        this.secondKey = this.trackSecond ? Cell.toKey(context.sheetIndex, frame.secondaryStart, frame.secondaryEnd) : -1L;
        this.depthCounter = (this.area.lastRow - this.area.firstRow + 1) * (this.area.lastColumn - this.area.firstColumn + 1);
    }

    /** Computes the result cell (and, on the first walk, the rest of the table with it). */
    abstract void calculate(ArrayValue2 cell);
}
