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

    /** Gives the formula the range it covers (its own cell is the range's first). */
    void attachTo(CellRange bounds) {
        this.bounds = bounds;
    }

    /** The formula's tokens. */
    byte[] getTarget() {
        return this.bytes;
    }

    /** Replaces the formula's tokens (a rewritten formula). */
    void setTarget(byte[] tokens) {
        this.bytes = tokens;
        this.length = (short) (tokens == null ? 0 : tokens.length);
    }
}
