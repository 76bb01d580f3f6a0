package app.layout;

/**
 * PRODUCT: the product of the numbers, e.g. 2, 3 and 4 give 24; with no numbers the result is 0.
 * flatten is ValueTracker's: texts met in a range count as 0 and booleans count.
 */
class ProductAccumulator extends ValueTracker {
    private double product = 1;
    private boolean hasValue;

    ProductAccumulator(boolean flatten) {
        super(flatten, false, false);
    }

    @Override
    public Operand getValue() {
        return new NumberValue2(this.hasValue ? this.product : 0);
    }

    @Override
    protected Operand accumulate(double n, int times) {
        this.hasValue = true;
        this.product *= times > 1 ? Math.pow(n, times) : n;
        return null;
    }

    @Override
    protected Operand observe(double n, boolean fromText) {
        this.hasValue = true;
        this.product *= n;
        return null;
    }

    /** Empty cells are not factors. */
    @Override
    protected Operand observeCount(int count) {
        return null;
    }

    @Override
    protected Operand observeZero() {
        return observe(0, false);
    }

    /** Once the product is 0, further zeros cannot change it. */
    @Override
    protected boolean isZeroOrBelow() {
        return this.hasValue && this.product == 0;
    }
}
