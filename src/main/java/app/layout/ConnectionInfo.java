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

    /**
     * The kind of an array formula: 1 a dynamic (spilling) array formula -- its cell carries the
     * workbook's dynamic-array cell metadata --, 0 a legacy array formula or another range formula.
     */
    private int mode;

    int getMode() {
        return this.mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /** Whether the formula is shown in its anchor cell (the readers set it for the formulas they read). */
    private boolean display;

    boolean isDisplay() {
        return this.display;
    }

    void setDisplay(boolean display) {
        this.display = display;
    }

    /**
     * Whether the values of the formula's cells still follow in the cell records being read (a
     * data table read from an XLSB sheet): set when its record is read, cleared at its last cell.
     */
    private boolean pending;

    boolean isPending() {
        return this.pending;
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Gives the formula the range it covers (its own cell is the range's first). */
    void attachTo(CellRange bounds) {
        this.bounds = bounds;
    }

    /** The formula's tokens. */
    byte[] getTarget() {
        return this.bytes;
    }

    /**
     * Takes the place of other, the formula this one replaces in its chunk: other's id in the
     * sheet's record list (copyFrom and copyAttributes leave ids alone; the caller sets the slot).
     */
    void linkTo(ArrayValue2 other) {
        this.id = other.id;
    }

    /**
     * The formula lost its tokens (its rewrite left none) while the chunk still holds it: it is
     * marked deleted, so the cells of its range keep their values as plain cells. keepValues is
     * the caller's wish to keep the cached values (always true where it is called).
     */
    void bindTo(CellFactory cells, boolean keepValues) {
        this.deleted = true;
    }

    /** Replaces the formula's tokens (a rewritten formula). */
    void setTarget(byte[] tokens) {
        this.bytes = tokens;
        this.length = (short) (tokens == null ? 0 : tokens.length);
    }
}
