package app.layout;

/**
 * The running state of an aggregate function (MIN, MAX, AVERAGE, VAR, GCD, LCM ...) fed with the
 * numbers of its arguments one at a time. Each add returns FALSE_INSTANCE to go on or the error
 * that ends the aggregation; getValue gives the result.
 */
abstract class ValueTracker {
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
}
