/*
 * Keeps the least common multiple of the integer parts of the values it sees. product starts at 1.
 * Once a zero is seen, product stays 0 and later values are ignored. Each step uses d =
 * gcd(product, v): if d equals product, product becomes v; if d equals v, product stays the same;
 * otherwise product becomes product * (v / d). For example, 4 then 6 gives d = 2 and product 12.
 */
package app.layout;

class LcmAccumulator extends ValueTracker {

    private int product;

    @Override // app.layout.ValueTracker
    protected boolean isInfinite() {
        return true;
    }

    @Override // app.layout.ValueTracker
    protected boolean isZeroOrBelow() {
        return this.product == 0;
    }

    public LcmAccumulator() {
        super(false, true, false);
        this.product = 1;
    }

    @Override // app.layout.ValueTracker
    public Operand getValue() {
        return new NumberValue2(this.product);
    }

    @Override // app.layout.ValueTracker
    protected Operand accumulate(double d, int i) {
        int remaining;
        int current = this.product;
        if (current == 0) {
            return BooleanValue.FALSE_INSTANCE;
        }
        // The cast cuts off the fraction, so 2.9 counts as 2. A value of 1 leaves the multiple
        // unchanged.
        int value = (int) d;
        if (value == 0) {
            this.product = 0;
            return BooleanValue.FALSE_INSTANCE;
        } else if (value == 1) {
            return BooleanValue.FALSE_INSTANCE;
        } else {
            // A count above 1 folds the same value in i times. After the first pass gcd equals the
            // value, so later passes change nothing.
            if (i > 1) {
                do {
                    int divisor = QuantileCalc.gcd(this.product, value);
                    int previous = this.product;
                    if (divisor == previous) {
                        this.product = value;
                    } else if (divisor != value) {
                        this.product = previous * (value / divisor);
                    }
                    remaining = i - 1;
                    i = remaining;
                } while (remaining != 0);
                return null;
            }
            int divisor = QuantileCalc.gcd(current, value);
            int previous = this.product;
            if (divisor == previous) {
                this.product = value;
            } else if (divisor != value) {
                this.product = previous * (value / divisor);
            }
            return null;
        }
    }

    @Override // app.layout.ValueTracker
    protected Operand observe(double d, boolean fromText) {
        int current = this.product;
        if (current == 0) {
            return BooleanValue.FALSE_INSTANCE;
        }
        int value = (int) d;
        if (value == 0) {
            this.product = 0;
            return BooleanValue.FALSE_INSTANCE;
        } else if (value == 1) {
            return BooleanValue.FALSE_INSTANCE;
        } else {
            int divisor = QuantileCalc.gcd(current, value);
            int previous = this.product;
            if (divisor == previous) {
                this.product = value;
            } else if (divisor != value) {
                this.product = previous * (value / divisor);
            }
            return null;
        }
    }

    @Override // app.layout.ValueTracker
    protected Operand observeCount(int i) {
        // A count-type input forces the result to 0, the same as a zero.
        this.product = 0;
        return BooleanValue.FALSE_INSTANCE;
    }

    @Override // app.layout.ValueTracker
    protected Operand observeZero() {
        this.product = 0;
        return BooleanValue.FALSE_INSTANCE;
    }
}
