package app.layout;

import java.util.Arrays;

/**
 * Collects the numbers a range walk meets (ArrayFunctions hands it to SpanFactory.findMatchingElement
 * and then reads values()/count()): every number in order, a zero for text when the walk flattens,
 * blanks skipped -- the ValueTracker callbacks, kept instead of combined.
 */
class ValueCollector extends ValueTracker {
    private double[] values;
    private int count;

    ValueCollector(int capacity, boolean flatten, boolean integers, boolean ignoreErrors) {
        super(flatten, integers, ignoreErrors);
        this.values = new double[Math.max(1, capacity)];
    }

    @Override
    protected Operand accumulate(double value, int times) {
        for (int i = 0; i < times; i++) {
            this.add(value);
        }
        return null;
    }

    @Override
    protected Operand observe(double value, boolean fromText) {
        this.add(value);
        return null;
    }

    @Override
    protected Operand observeCount(int count) {
        return null;
    }

    @Override
    protected Operand observeZero() {
        this.add(0);
        return null;
    }

    private void add(double value) {
        if (this.count == this.values.length) {
            this.values = Arrays.copyOf(this.values, this.count * 2);
        }
        this.values[this.count++] = value;
    }

    /** The collected numbers; only the first count() entries are used. */
    double[] values() {
        return this.values;
    }

    int count() {
        return this.count;
    }

    /** The number of values collected, as the walk's result. */
    @Override
    public Operand getValue() {
        return new NumberValue2(this.count);
    }
}
