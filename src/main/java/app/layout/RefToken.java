package app.layout;

/**
 * A read of a formula cell while that cell is being calculated (a circular reference: the cell's
 * ArrayValue2 is deferred). Instead of calculating the formula again the read gets this
 * placeholder, which stands for the cell's last cached result. sheetIndex is the sheet the cell is
 * on.
 */
final class RefToken implements Operand {

    private final int sheetIndex;

    private final ArrayValue2 cell;

    RefToken(int sheetIndex, ArrayValue2 cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    /** The cell's cached result; a circular read does not calculate. */
    @Override
    public Operand resolve(EvalContext context) {
        return this.cell.toOperand();
    }

    @Override
    public Object getValue() {
        return this.cell.toOperand().getValue();
    }

    @Override
    public int compareTo(Object other) {
        return this.cell.toOperand().compareTo(other);
    }

    @Override
    public String toString() {
        return "RefToken[sheet " + this.sheetIndex + ", R" + (this.cell.row + 1) + "C" + (this.cell.column + 1) + "]";
    }
}
