/*
 * Wraps a pair expression as a reference node whose start and bounds come from that pair,
 * evaluated in the frame given at construction. withParent builds a new node over the same pair
 * for another frame. Its value is always null and it is never fixed.
 */
package app.layout;

/** Reference node that works on its own copy of a pair expression. */
class CellReferenceNode extends ReferenceBase implements BoundsProvider {

    private final CompositePath pair;
    
    public CellReferenceNode(EvalContext frame, CompositePath range, int refBlock, int refBlockIndex) {
        super(frame, refBlock, refBlockIndex);
        pair = range.copy();
    }

    @Override
    public Operand getStart() {
        if (grid) {
            return pair.getLeft();
        }
        // On the branches that do not return the pair's left side, getStart and getBound clear its
        // compiled flag before handing it out or evaluating it.
        pair.setCompiled(false);
        return pair;
    }

    @Override
    public Operand getValue() {
        return null;
    }

    @Override
    public Operand getBound(boolean up) {
        if (up) {
            if (pair.checkFlag(frame, true)) {
                return null;
            }
        }
        else if (grid && pair.checkFlag(frame, true)) {
            return pair.getLeft();
        }
        pair.setCompiled(false);
        Operand val = pair.getEntry(frame);
        // A finite result that is zero is replaced by the shared NumberValue2.ZERO constant.
        if (val.isFinite() && ((NumberValue2) val).isZero()) {
            val = NumberValue2.ZERO;
        }
        return val;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public boolean contains(Operand location) {
        // Records the location as the pair's left side; the answer is always false.
        pair.setLeft(location);
        return false;
    }

    @Override
    public ChartElement withParent(EvalContext newFrame) {
        return new CellReferenceNode(newFrame == null ? frame : newFrame, pair, fromIndex, toIndex);
    }

    @Override
    public boolean overlaps(Operand other) {
        pair.setRight(other);
        return false;
    }
}
