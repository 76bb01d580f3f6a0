package app.layout;

/**
 * A formula that belongs to a range of cells rather than one cell (an array formula, a shared
 * formula or a data table): the formula of its first cell with the range it covers.
 */
class ConnectionInfo extends ArrayValue2 {
    /** The cells the formula covers. */
    CellRange bounds;

    ConnectionInfo(int row, int column, CellRange bounds, byte[] bytes) {
        super(row, column, bytes);
        this.bounds = bounds;
    }

    /** A formula over bounds whose tokens are set later. */
    ConnectionInfo(int row, int column, CellRange bounds) {
        super(row, column);
        this.bounds = bounds;
    }

    CellRange getRange() {
        return this.bounds;
    }
}
