package app.layout;

class IndexCollector implements Parent, Aggregator {
    private final SortedIntSet items;
    private final boolean enabled;

    IndexCollector(boolean enabled) {
        items = new SortedIntSet();
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns null, not an empty array, when nothing was collected.
     */
    public int[] takeIndices() {
        if (items.getSize() > 0) {
            return items.toArray(false);
        } else {
            return null;
        }
    }

    @Override
    public boolean accept(int item) {
        items.add(item);
        return true;
    }

    // (lay-DL, ring-time members: CriteriaSearch's streaming D-function walk collects the matching
    // row indexes here instead of aggregating values; Aggregator is a ring class)

    /** A collector that accepts every index (CriteriaSearch's streaming walk). */
    IndexCollector() {
        this(true);
    }

    /** Adds index to the collected ones (the same as accept). */
    public void add(int index) {
        this.accept(index);
    }

    /** The walk's result: the number of indexes collected (the matching records). */
    @Override
    public Operand getDefault() {
        return new NumberValue2(this.items.getSize());
    }

    /** Every value counts as a match: the walk decides which rows are collected. */
    @Override
    public boolean matches(Operand value, boolean strict) {
        return true;
    }

    /** Values are not combined while indexes are collected: the value is kept as it is. */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean strict, int count) {
        return value;
    }

    /** No value stops the walk (null: go on). */
    @Override
    public Operand apply(Operand value, EvalContext context, boolean strict) {
        return null;
    }
}
