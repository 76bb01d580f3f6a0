package app.layout;

/**
 * The combining element of a MergedCursor that only records the pair it is shown: the element of
 * the first range goes to slots[0] (contains), the element of the second to slots[1] (overlaps).
 * Neither test decides the merged cell, so the merged range takes getStart, the first element. An
 * aggregate that holds the same slots array (PROB's WeightAccumulator: values and probabilities)
 * reads the pair from there. Copies (withParent) share the slots.
 */
final class ResultSlots implements BoundsProvider {

    private final Operand[] slots;

    ResultSlots(Operand[] slots) {
        this.slots = slots;
    }

    @Override
    public boolean contains(Operand location) {
        this.slots[0] = location;
        return false;
    }

    @Override
    public boolean overlaps(Operand other) {
        this.slots[1] = other;
        return false;
    }

    /** The first element of the recorded pair. */
    @Override
    public Operand getStart() {
        return this.slots[0];
    }

    /** No value of its own. */
    @Override
    public Operand getValue() {
        return null;
    }

    @Override
    public Operand getBound(boolean up) {
        return null;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    /** The same element: its slots are the ones the aggregate reads. */
    @Override
    public ChartElement withParent(EvalContext context) {
        return this;
    }

    @Override
    public void detachFrom(EvalContext context) {
    }

    /** 15, as the other combining elements answer. */
    @Override
    public int getIndex() {
        return 15;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void setHidden(boolean hidden) {
    }
}
