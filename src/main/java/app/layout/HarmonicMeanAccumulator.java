package app.layout;

/**
 * HARMEAN: the count divided by the sum of the reciprocals, e.g. 2 and 6 give 2 / (1/2 + 1/6) =
 * 3. No samples, zeros and negative values all yield NUM, as GeometricMeanAccumulator does.
 */
class HarmonicMeanAccumulator extends ValueTracker {
    private double reciprocals;
    private int count;

    HarmonicMeanAccumulator() {
        super(false, false, false);
    }

    @Override
    public Operand getValue() {
        if (this.count < 1) {
            return ErrorValue.NUM;
        }
        return new NumberValue2(this.count / this.reciprocals);
    }

    @Override
    protected Operand accumulate(double n, int times) {
        if (n <= 0) {
            return ErrorValue.NUM;
        }
        this.count += times;
        this.reciprocals += times / n;
        return null;
    }

    @Override
    protected Operand observe(double n, boolean fromText) {
        return accumulate(n, 1);
    }

    @Override
    protected Operand observeCount(int count) {
        return ErrorValue.NUM;
    }

    @Override
    protected Operand observeZero() {
        return ErrorValue.NUM;
    }
}
