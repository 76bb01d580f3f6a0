/*
 * Keeps the smallest value seen; hasValue marks that at least one value has arrived. Count-type
 * inputs and zeros take part as 0. getValue returns ZERO when nothing was seen.
 */
package app.layout;

class MinValueTracker extends ValueTracker {

    private boolean hasValue;
    private double minValue;

    public MinValueTracker(boolean flatten, boolean ignoreErrors) {
        super(flatten, false, ignoreErrors);
        this.minValue = 0.0d;
        // Both arguments are ignored; reset only clears hasValue, so the old minValue is
        // overwritten by the next value.
        reset(-1, -1);
    }

    @Override // app.layout.ValueTracker
    public Operand getValue() {
        return this.hasValue ? new NumberValue2(this.minValue) : NumberValue2.ZERO;
    }

    @Override // app.layout.ValueTracker
    protected Operand accumulate(double value, int count) {
        // The count is ignored, since repeating a value cannot lower a minimum.
        return observe(value, false);
    }

    @Override // app.layout.ValueTracker
    protected Operand observe(double value, boolean fromText) {
        if (this.hasValue) {
            if (value < this.minValue) {
                this.minValue = value;
            }
        } else {
            this.hasValue = true;
            this.minValue = value;
        }
        return BooleanValue.FALSE_INSTANCE;
    }

    @Override // app.layout.ValueTracker
    protected Operand observeCount(int count) {
        return observeZero();
    }

    @Override // app.layout.ValueTracker
    protected boolean isZeroOrBelow() {
        // This is false while no value has been seen, even though minValue is 0.
        return this.hasValue && this.minValue <= 0.0d;
    }

    @Override // app.layout.ValueTracker
    protected Operand observeZero() {
        if (this.hasValue) {
            if (this.minValue > 0.0d) {
                this.minValue = 0.0d;
            }
        } else {
            this.hasValue = true;
            this.minValue = 0.0d;
        }
        return BooleanValue.FALSE_INSTANCE;
    }

    public void reset(int i, int i2) {
        this.hasValue = false;
    }
}
