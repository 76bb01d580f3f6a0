package app.layout;

/**
 * SUMSQ: the sum of the squares of the numbers, e.g. 3 and 4 give 25. Zeros add nothing; with no
 * numbers the result is 0.
 */
class SumOfSquaresAccumulator extends ValueTracker {
    private double sum;

    SumOfSquaresAccumulator() {
        super(false, false, false);
    }

    @Override
    public Operand getValue() {
        return new NumberValue2(this.sum);
    }

    @Override
    protected Operand accumulate(double n, int times) {
        this.sum += n * n * times;
        return null;
    }

    @Override
    protected Operand observe(double n, boolean fromText) {
        this.sum += n * n;
        return null;
    }

    @Override
    protected Operand observeCount(int count) {
        return null;
    }

    @Override
    protected Operand observeZero() {
        return null;
    }

    /** Zeros never change a sum of squares. */
    @Override
    protected boolean isZeroOrBelow() {
        return true;
    }
}
