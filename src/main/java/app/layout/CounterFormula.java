/*
 * Keeps an int counter that folds in each nonzero observed value through QuantileCalc.combine and
 * reports it as a number. Zero values, counts and explicit zeros are answered with the false
 * constant instead.
 */
package app.layout;

class CounterFormula extends ValueTracker {
    private int counter;

    public CounterFormula() {
        super(false, true, false);
        this.counter = 0;
    }

    @Override
    public Operand getValue() {
        return new NumberValue2(this.counter);
    }

    @Override
    protected Operand accumulate(final double value, int count) {
        // The value is truncated toward zero, so 0.7 counts as zero and returns FALSE_INSTANCE
        // without touching the counter.
        final int intValue = (int) value;
        Operand falseInstance = null;
        if (intValue == 0) {
            falseInstance = BooleanValue.FALSE_INSTANCE;
        } else {
            // The do-while folds at least once: a count of 3 folds three times, and a count of 0
            // or below still folds once.
            do {
                this.counter = QuantileCalc.combine(this.counter, intValue);
            } while (--count > 0);
        }
        return falseInstance;
    }

    @Override
    protected Operand observe(final double value, final boolean flag) {
        Operand falseInstance = null;
        if ((int) value == 0) {
            falseInstance = BooleanValue.FALSE_INSTANCE;
        } else {
            this.counter = QuantileCalc.combine(this.counter, (int) value);
        }
        return falseInstance;
    }

    @Override
    protected Operand observeCount(final int code) {
        return BooleanValue.FALSE_INSTANCE;
    }

    @Override
    protected boolean isInfinite() {
        return true;
    }

    @Override
    protected Operand observeZero() {
        return BooleanValue.FALSE_INSTANCE;
    }
}
