package app.layout;

/**
 * The window an array evaluation moves a relative view over. For rows (forward) and for columns
 * (backward) it keeps the offsets of the first and the last position the view takes, counted from
 * the formula's origin: 0 and 0 for a single cell, 0 and 3 for an array formula four rows high.
 * MatrixView widens an adjustable view by these offsets, and MatrixFiller reads the same window
 * as row and column counts (rowSpan, columnSpan) when it grows a matrix over it.
 */
final class FlagCodec {
    /** Offsets of the first and last row position, from the origin. */
    int forwardStart;
    int forwardEnd;
    /** Offsets of the first and last column position, from the origin. */
    int backwardStart;
    int backwardEnd;

    /** The number of rows the window covers (1 for a single cell). */
    int rowSpan() {
        return this.forwardEnd - this.forwardStart + 1;
    }

    /** The number of columns the window covers (1 for a single cell). */
    int columnSpan() {
        return this.backwardEnd - this.backwardStart + 1;
    }

    /** Whether the view stays on one row: a window one row high does not move it. */
    boolean isFixedRows() {
        return this.forwardEnd == this.forwardStart;
    }

    /** Whether the view stays on one column. */
    boolean isFixedColumns() {
        return this.backwardEnd == this.backwardStart;
    }
}
