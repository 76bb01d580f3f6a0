package app.layout;

/**
 * Base of the ranges that read the cells of one sheet (owner) while a formula is evaluated in
 * frame: the cell last read (source) and its value, computed on first use (cachedValue). Cells are
 * read with the given precision (read mode of ChunkReader.cellAt). The values carry the range
 * kind (11).
 */
abstract class AbstractCell extends AbstractMatrixView {

    /** The evaluation the range belongs to. */
    protected final EvalContext frame;

    /** The sheet whose cells are read. */
    protected final Sheet owner;

    /** The cell last read (the single entry, or the one under the cursor); null when none. */
    protected CellValue3 source;

    /** The value of source, computed on first use; null until then. */
    protected Operand cachedValue;

    /** The read mode the cells are read with. */
    protected int precision = 4;

    AbstractCell(EvalContext frame, Sheet owner) {
        this.frame = frame;
        this.owner = owner;
    }

    /** The value of source; the empty value when no cell has been read. */
    protected Operand computeValue() {
        return this.source == null ? EmptyValue3.INSTANCE : computeValueFrom(this.source);
    }

    /** The value a read cell holds: text for type 4, otherwise by its type code; empty for none. */
    protected Operand computeValueFrom(CellValue3 cell) {
        if (cell == null || cell.type == 0) {
            return EmptyValue3.INSTANCE;
        }
        if (cell.type == 4) {
            return new EmptyValue(String.valueOf(cell.value));
        }
        return ArgumentHelper.fromTypeCode(cell.type, cell.value);
    }

    /** A one-cell range holding the value of cell. */
    protected Grid createResult(CellValue3 cell) {
        return new ConstantCursor(computeValueFrom(cell), size());
    }

    /** Takes over the cell read by other and its value, so a copy does not read it again. */
    protected void copyFrom(AbstractCell other) {
        this.source = other.source;
        this.cachedValue = other.cachedValue;
        this.precision = other.precision;
    }

    /** The value of the cell under the cursor. */
    @Override
    public Operand values() {
        if (this.cachedValue == null) {
            this.cachedValue = computeValue();
        }
        return this.cachedValue;
    }

    /** The kind the values carry: a range. */
    @Override
    public int size() {
        return 11;
    }
}
