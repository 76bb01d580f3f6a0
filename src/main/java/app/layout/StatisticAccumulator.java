package app.layout;

import java.util.Arrays;

/**
 * The statistics of ArrayReference that need every number, not just running sums, chosen by the
 * function id: 12 STDEV, 193 STDEVP, 227 MEDIAN, 269 AVEDEV, 318 DEVSQ, 322 KURT, 323 SKEW, 364
 * STDEVPA, 366 STDEVA, 564 STDEV.P, 565 STDEV.S. STDEVA and STDEVPA read ranges flattened (texts
 * count as 0, booleans count), the others skip what is not a number.
 */
class StatisticAccumulator extends ValueTracker {
    private final int function;
    private double[] values = new double[16];
    private int count;

    StatisticAccumulator(int function) {
        super(function == 364 || function == 366, false, false);
        this.function = function;
    }

    @Override
    protected Operand accumulate(double value, int times) {
        for (int i = 0; i < times; i++) {
            add(value);
        }
        return null;
    }

    @Override
    protected Operand observe(double value, boolean fromText) {
        add(value);
        return null;
    }

    /** Empty cells are not values. */
    @Override
    protected Operand observeCount(int count) {
        return null;
    }

    @Override
    protected Operand observeZero() {
        add(0);
        return null;
    }

    private void add(double value) {
        if (this.count == this.values.length) {
            this.values = Arrays.copyOf(this.values, this.count * 2);
        }
        this.values[this.count++] = value;
    }

    @Override
    public Operand getValue() {
        int n = this.count;
        switch (this.function) {
            case 12:
            case 366:
            case 565:
                return n < 2 ? ErrorValue.DIV_ZERO : new NumberValue2(Math.sqrt(deviations(2) / (n - 1)));
            case 193:
            case 364:
            case 564:
                return n < 1 ? ErrorValue.DIV_ZERO : new NumberValue2(Math.sqrt(deviations(2) / n));
            case 227:
                return n < 1 ? ErrorValue.NUM : new NumberValue2(median());
            case 269:
                return n < 1 ? ErrorValue.NUM : new NumberValue2(absoluteDeviations() / n);
            case 318:
                return n < 1 ? ErrorValue.NUM : new NumberValue2(deviations(2));
            case 322:
                return kurtosis();
            case 323:
                return skewness();
            default:
                return ErrorValue.VALUE;
        }
    }

    private double mean() {
        double sum = 0;
        for (int i = 0; i < this.count; i++) {
            sum += this.values[i];
        }
        return sum / this.count;
    }

    /** The sum of the power-th powers of the deviations from the mean. */
    private double deviations(int power) {
        double mean = mean();
        double sum = 0;
        for (int i = 0; i < this.count; i++) {
            sum += Math.pow(this.values[i] - mean, power);
        }
        return sum;
    }

    private double absoluteDeviations() {
        double mean = mean();
        double sum = 0;
        for (int i = 0; i < this.count; i++) {
            sum += Math.abs(this.values[i] - mean);
        }
        return sum;
    }

    private double median() {
        double[] sorted = Arrays.copyOf(this.values, this.count);
        Arrays.sort(sorted);
        int middle = this.count / 2;
        return this.count % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
    }

    /** Excel's KURT: needs 4 values and a nonzero standard deviation, else DIV/0. */
    private Operand kurtosis() {
        double n = this.count;
        if (n < 4) {
            return ErrorValue.DIV_ZERO;
        }
        double s2 = deviations(2) / (n - 1);
        if (s2 == 0) {
            return ErrorValue.DIV_ZERO;
        }
        double sum = deviations(4) / (s2 * s2);
        double k = n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * sum
                - 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3));
        return new NumberValue2(k);
    }

    /** Excel's SKEW: needs 3 values and a nonzero standard deviation, else DIV/0. */
    private Operand skewness() {
        double n = this.count;
        if (n < 3) {
            return ErrorValue.DIV_ZERO;
        }
        double s = Math.sqrt(deviations(2) / (n - 1));
        if (s == 0) {
            return ErrorValue.DIV_ZERO;
        }
        double sum = deviations(3) / (s * s * s);
        return new NumberValue2(n / ((n - 1) * (n - 2)) * sum);
    }
}
