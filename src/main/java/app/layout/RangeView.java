package app.layout;

/**
 * A range argument as a host callback receives it (Operand.toObject of a range): the reference and
 * the evaluation context it is to be read in.
 */
class RangeView {

    private final Reference reference;

    private final EvalContext context;

    RangeView(Reference reference, EvalContext context) {
        this.reference = reference;
        this.context = context;
    }

    Reference getReference() {
        return this.reference;
    }

    EvalContext getContext() {
        return this.context;
    }
}
