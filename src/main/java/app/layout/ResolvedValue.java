package app.layout;

import java.util.Arrays;

/**
 * The formula a cell's formula of a single cell reference token (id 1, the pointer of a shared or
 * array formula's cell to the block's first cell) stands for: the formula held at that cell, as
 * ArrayValue2.resolve finds it. It takes over the found formula's position, tokens, result and ids,
 * so evaluation can go on with it in place of the pointing formula; an array or shared formula
 * also gives the range of cells it covers. Invalid when the cell holds no formula.
 */
class ResolvedValue extends ArrayValue2 implements CompiledValue {
    /** The formula found, null when the referenced cell holds none. */
    private final ArrayValue2 target;

    ResolvedValue(int row, int column, ArrayValue2 target) {
        super(row, column);
        this.target = target;
        if (target != null) {
            this.copyFrom(target);
            this.id = target.id;
            this.index = target.index;
        }
    }

    /** Whether the referenced cell holds a formula. */
    boolean isValid() {
        return this.target != null;
    }

    /** Whether the formula found covers a range of cells (an array or shared formula). */
    boolean isRange() {
        return this.target != null && this.target.isConnection() && this.target instanceof ConnectionInfo
                && ((ConnectionInfo) this.target).getRange() != null;
    }

    /** The cells the formula covers; the formula's own cell for a plain formula. */
    CellRange getRange() {
        if (this.isRange()) {
            return ((ConnectionInfo) this.target).getRange();
        }
        return new CellRange(this.row, this.column, this.row, this.column);
    }

    /** The formula found (null when invalid). */
    ArrayValue2 getTarget() {
        return this.target;
    }

    @Override
    public byte[] getCode() {
        if (this.bytes == null) {
            return new byte[0];
        }
        int start = Math.max(0, this.offset);
        int end = this.length > 0 ? Math.min(this.bytes.length, start + this.length) : this.bytes.length;
        if (start == 0 && end == this.bytes.length) {
            return this.bytes;
        }
        return Arrays.copyOfRange(this.bytes, start, end);
    }
}
