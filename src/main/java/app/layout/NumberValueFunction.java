/*
 * Keeps a running product of numeric operands: contains starts a new product and overlaps
 * multiplies into it. Both first invert the candidate in the context. A modified result is stored
 * in value, with index 0 or 1, and reported as true. A non-finite operand disables the product,
 * after which getStart and getBound return NumberValue2.ZERO.
 */
package app.layout;

class NumberValueFunction extends DrawingStateBase implements BoundsProvider {

    /** The product accumulated so far. */
    private double weight;

    public NumberValueFunction(EvalContext context) {
        super(context);
    }

    @Override
    public Operand getStart() {
        return enabled ? new NumberValue2(weight) : NumberValue2.ZERO;
    }

    @Override
    public Operand getBound(boolean inclusive) {
        return enabled ? new NumberValue2(weight) : NumberValue2.ZERO;
    }

    @Override
    public boolean contains(Operand candidate) {
        // contains restarts the product: weight is replaced, not multiplied. A subnormal number
        // disables it instead of becoming the starting weight.
        Operand adjusted = candidate.inverse(context);
        if (adjusted.isModified()) {
            index = 0;
            value = adjusted;
            return true;
        }
        if (!adjusted.isFinite()) {
            enabled = false;
            return false;
        }
        NumberValue2 number = (NumberValue2) adjusted;
        if (number.isSubnormal()) {
            enabled = false;
        } else {
            enabled = true;
            weight = number.doubleValue();
        }
        return false;
    }

    @Override
    public ChartElement withParent(EvalContext parent) {
        // The new instance starts fresh, so weight and enabled are not carried over from this one.
        return new NumberValueFunction(parent == null ? context : parent);
    }

    @Override
    public boolean overlaps(Operand candidate) {
        candidate = candidate.inverse(context);
        if (candidate.isModified()) {
            index = 1;
            value = candidate;
            return true;
        }
        // Once disabled, later overlaps calls leave weight unchanged until contains restarts it.
        // With adjusted values 2, then 3 and 4, weight ends at 24.
        if (enabled) {
            if (candidate.isFinite()) {
                weight *= ((NumberValue2) candidate).doubleValue();
            } else {
                enabled = false;
            }
        }
        return false;
    }
}
