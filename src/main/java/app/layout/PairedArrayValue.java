package app.layout;

/**
 * The two-slot twin of IndexedArrayValue: the element transform of a function call that takes two
 * array arguments element by element (SpanFactory.concatenate's combining element, so a
 * MergedCursor pairs the elements of both). contains records the element of the first array in
 * args[firstSlot], overlaps the element of the second in args[secondSlot]; neither decides the
 * result alone, so the combined range asks getStart (or getBound), which is the call evaluated on
 * the pair. A shared argument array is copied first (the call then stands unevaluated on the
 * copy), as IndexedArrayValue does.
 */
class PairedArrayValue extends BaseRenderer implements BoundsProvider {

    private final int firstSlot;

    private final int secondSlot;

    PairedArrayValue(EvalContext context, ArrayReference function, Operand[] args, int argStart, int argEnd,
            int firstSlot, int secondSlot) {
        super(context, function, args, argStart, argEnd);
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
    }

    @Override
    public boolean contains(Operand location) {
        this.args[this.firstSlot] = location;
        return false;
    }

    @Override
    public boolean overlaps(Operand other) {
        this.args[this.secondSlot] = other;
        return false;
    }

    /** The call on the recorded pair. */
    @Override
    public Operand getStart() {
        return evaluate();
    }

    /** No value of its own: the result is the call's (getStart). */
    @Override
    public Operand getValue() {
        return null;
    }

    @Override
    public Operand getBound(boolean up) {
        return evaluate();
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    /** The element as the first of the pair, the call evaluated on it. */
    @Override
    public Operand transform(Operand value, boolean force) {
        this.args[this.firstSlot] = value;
        return evaluate();
    }

    @Override
    public Operand transformSimple(Operand value) {
        this.args[this.firstSlot] = value;
        return evaluate();
    }

    @Override
    public ChartElement withParent(EvalContext context) {
        Operand[] copy = new Operand[this.args.length];
        System.arraycopy(this.args, 0, copy, 0, this.args.length);
        return new PairedArrayValue(context == null ? this.context : context, this.function, copy, this.argStart,
                this.argEnd, this.firstSlot, this.secondSlot);
    }

    private Operand evaluate() {
        if (this.shared) {
            Operand[] copy = new Operand[this.args.length];
            System.arraycopy(this.args, 0, copy, 0, this.args.length);
            return new ArrayReference(this.function.getMode(), this.function.getFunc(), copy);
        }
        this.function.clearCache();
        return this.function.multiply(this.context);
    }
}
