package app.layout;

/**
 * The element that merges a criteria range with the range whose cells a conditional aggregate
 * (SUMIF, AVERAGEIF and the like) reads (MergedCursor): a criteria cell that holds an error gives
 * that error, one that does not match gives a blank cell (the aggregate skips it), and one that
 * matches lets the value cell through as it is.
 */
class EvalListener extends DrawingStateBase implements BoundsProvider {

    EvalListener(EvalContext context) {
        super(context);
    }

    /** The merged cell of a position whose criteria cell does not match: blank. */
    @Override
    public Operand getStart() {
        return EmptyValue3.EMPTY;
    }

    /** No bound: the merged range keeps the value range's cells. */
    @Override
    public Operand getBound(boolean up) {
        return null;
    }

    /** The merged cells depend on the evaluation. */
    @Override
    public boolean isFixed() {
        return false;
    }

    /**
     * Reads the criteria cell: an error ends with that error (true), a cell that does not match
     * ends with a blank (true), a match goes on to the value cell (false).
     */
    @Override
    public boolean contains(Operand criterion) {
        Operand resolved = criterion.inverse(this.context);
        if (resolved.isModified()) {
            this.index = 0;
            this.value = resolved;
            return true;
        }
        if (!resolved.isNonZero(this.context, false)) {
            this.index = 0;
            this.value = EmptyValue3.EMPTY;
            return true;
        }
        return false;
    }

    /** Takes the value cell of a matching position as the merged cell. */
    @Override
    public boolean overlaps(Operand valueCell) {
        this.index = 1;
        this.value = valueCell;
        return true;
    }

    @Override
    public ChartElement withParent(EvalContext parent) {
        return new EvalListener(parent == null ? this.context : parent);
    }
}
