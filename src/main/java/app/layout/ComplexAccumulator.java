/*
 * Folds a series of operands into one complex total, which reset sets to the identity of the
 * chosen operation so the first value passes through unchanged. combine and apply convert values
 * the same way: each resolves the operand against the evaluation state, turns it into a Complex
 * according to the resolved size code, then adds or multiplies it into the total. They return null
 * to continue, or a result operand that ends the fold. getDefault wraps the total's string form in
 * an EmptyValue.
 */
package app.layout;


/**
 * Accumulates complex values: operation 412 sums them, operation 413 multiplies them.
 */
class ComplexAccumulator implements Aggregator {
    /**
     * Null until the constructor calls reset, and stays null for any op other than 412 or 413;
     * combine and apply return FALSE for such ops before reading it.
     */
    private Complex total = null;
    private int op;

    public ComplexAccumulator(int op) {
        this.op = op;
        reset(-1, -1);
    }

    @Override
    public Operand getDefault() {
        return new EmptyValue(BuilderResults.asString(total));
    }

    /**
     * Both arguments are ignored; the starting value is 0+0i for sums and 1+0i for products.
     */
    public void reset(int i, int rangeEnd) {
        switch (op) {
        case 412:
            total = new Complex(0.0d, 0.0d);
            return;
        case 413:
            total = new Complex(1.0d, 0.0d);
            return;
        default:
            return;
        }
    }

    @Override
    public boolean matches(Operand ptg, boolean isParameter) {
        return ptg.isClosed();
    }

    @Override
    public Operand combine(Operand ptg, EvalContext state, boolean r, int defaultRepeat) {
        Complex value;
        Object obj;
        // The size of the resolved operand selects the conversion: 1 is a plain number, 4 is
        // passed back as the result, 5 gives FALSE, and anything else is parsed from its string
        // form, where a parse failure gives ErrorValue.NUM.
        Operand resolved = ptg.inverse(state);
        switch (resolved.size()) {
            case 1:
                value = new Complex(((NumberValue2) resolved).doubleValue(), 0.0d);
                break;
            case 4:
                return resolved;
            case 5:
                return BooleanValue.FALSE_INSTANCE;
            default:
                obj = resolved.getValue();
                if (obj == null) {
                    value = null;
                    break;
                } else {
                    try {
                        value = new Complex(BuilderResults.asString(obj));
                        break;
                    } catch (Exception e) {
                        return ErrorValue.NUM;
                    }
                }
        }
        if (value == null) {
            return BooleanValue.FALSE_INSTANCE;
        }
        switch (op) {
            case 412:
                // defaultRepeat counts identical copies; scaling both parts equals adding them
                // that many times, e.g. 1+2i with a count of 3 adds 3+6i.
                if (defaultRepeat > 1) {
                    value.setReal(value.getReal() * ((double) defaultRepeat));
                    value.setImag(value.getImag() * ((double) defaultRepeat));
                }
                total = total.add(value);
                return null;
            case 413:
                if (defaultRepeat > 1) {
                    // Multiplies once per copy, so a count of 3 gives total·v³; a count of 1 or
                    // less multiplies once.
                    while (true) {
                        total = total.multiply(value);
                        defaultRepeat--;
                        if (defaultRepeat == 0) {
                            break;
                        }
                    }
                } else {
                    total = total.multiply(value);
                }
                return null;
            default:
                return BooleanValue.FALSE_INSTANCE;
        }
    }

    @Override
    public Operand apply(Operand ptg, EvalContext state, boolean idp) {
        // Same conversion as combine, but the value is folded in exactly once.
        Complex value;
        Object obj;
        Operand resolved = ptg.inverse(state);
        switch (resolved.size()) {
            case 1:
                value = new Complex(((NumberValue2) resolved).doubleValue(), 0.0d);
                break;
            case 4:
                return resolved;
            case 5:
                return BooleanValue.FALSE_INSTANCE;
            default:
                obj = resolved.getValue();
                if (obj == null) {
                    value = null;
                    break;
                } else {
                    try {
                        value = new Complex(BuilderResults.asString(obj));
                        break;
                    } catch (Exception e) {
                        return ErrorValue.NUM;
                    }
                }
        }
        if (value == null) {
            return BooleanValue.FALSE_INSTANCE;
        }
        switch (op) {
            case 412:
                total = total.add(value);
                return null;
            case 413:
                total = total.multiply(value);
                return null;
            default:
                return BooleanValue.FALSE_INSTANCE;
        }
    }
}
