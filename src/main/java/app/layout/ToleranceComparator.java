/*
 * Compares doubles against a fixed absolute tolerance: a value or difference counts as nonzero
 * only when its magnitude is strictly greater, so with tolerance 0.01 the values 0.3 and 0.305 are
 * treated as equal.
 */
package app.layout;

class ToleranceComparator extends AbstractComparator {
    private final double tolerance;

    public ToleranceComparator(double tolerance2) {
        this.tolerance = tolerance2;
    }

    @Override
    protected boolean exceedsZero(double d) {
        return Math.abs(d) > this.tolerance;
    }

    @Override
    protected boolean exceedsDifference(double delta, double d) {
        return Math.abs(delta - d) > this.tolerance;
    }
}
