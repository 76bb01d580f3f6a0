package app.layout;

/**
 * The running state of an aggregate function (MIN, MAX, AVERAGE, VAR, GCD, LCM ...) fed with the
 * numbers of its arguments one at a time. Each add returns FALSE_INSTANCE to go on or the error
 * that ends the aggregation; getValue gives the result.
 */
abstract class ValueTracker implements Aggregator {
    /** Construction flags: arguments are read flattened, only integers count, errors are skipped. */
    protected final boolean flatten;
    protected final boolean integers;
    protected final boolean ignoreErrors;

    ValueTracker(boolean flatten, boolean integers, boolean ignoreErrors) {
        this.flatten = flatten;
        this.integers = integers;
        this.ignoreErrors = ignoreErrors;
    }

    /** The aggregate of the numbers added so far. */
    public abstract Operand getValue();

    /** Adds value count times (a run of equal cells). */
    protected abstract Operand accumulate(double value, int count);

    /** Adds one value; fromText is set for a number read from text. */
    protected abstract Operand observe(double value, boolean fromText);

    /** Adds count empty cells. */
    protected abstract Operand observeCount(int count);

    /** Adds one zero (an empty or false argument where it counts). */
    protected abstract Operand observeZero();

    /** A property of the function itself (integer arithmetic), fixed for all its inputs. */
    protected boolean isInfinite() {
        return false;
    }

    /** Whether further zeros cannot change the result any more. */
    protected boolean isZeroOrBelow() {
        return false;
    }

    /** The aggregate so far (the result when no argument ended the aggregation). */
    @Override
    public Operand getDefault() {
        return getValue();
    }

    /** Values are taken cell by cell once they are closed (final), as SumAggregator takes them. */
    @Override
    public boolean matches(Operand value, boolean strict) {
        return value.isClosed();
    }

    /**
     * Adds one value. visited: the value comes from a range or array walk, where texts are skipped
     * (or count as 0 when flatten), booleans are skipped unless flatten; a value given directly
     * counts a boolean as 1 or 0 and parses a text as a number (#VALUE! when it is none). An
     * error ends the aggregation unless errors are ignored; empty cells are skipped.
     */
    @Override
    public Operand apply(Operand value, EvalContext context, boolean visited) {
        return add(value, context, visited, 1);
    }

    /** As apply, for a run of count equal cells. */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean visited, int count) {
        return add(value, context, visited, count);
    }

    private Operand add(Operand value, EvalContext context, boolean visited, int count) {
        Operand item = value.inverse(context);
        switch (item.size()) {
            case 1:
                return addNumber(((NumberValue2) item).doubleValue(), false, count);
            case 2: {
                if (visited) {
                    if (!this.flatten) {
                        return BooleanValue.FALSE_INSTANCE;
                    }
                    return count == 1 ? observeZero() : accumulate(0.0d, count);
                }
                NumberValue2 number = item.getCoefficient(context, 7);
                if (number == null) {
                    return ErrorValue.VALUE;
                }
                return addNumber(number.doubleValue(), true, count);
            }
            case 3:
                if (visited && !this.flatten) {
                    return BooleanValue.FALSE_INSTANCE;
                }
                return addNumber(((BooleanValue) item).booleanValue() ? 1.0d : 0.0d, false, count);
            case 4:
                return this.ignoreErrors ? BooleanValue.FALSE_INSTANCE : item;
            default:
                return BooleanValue.FALSE_INSTANCE;
        }
    }

    private Operand addNumber(double number, boolean fromText, int count) {
        return count == 1 ? observe(number, fromText) : accumulate(number, count);
    }
}
