package app.layout;

/**
 * The values collector of UNIQUE with exactly_once set (ArrayFunctions.buildMatrix): like
 * ValueCollector2 it keeps each distinct value in first-seen order, but it also counts how often
 * each was met, and its array holds only the values met exactly once.
 */
class MatrixBuilderExt extends ValueCollector2 {
    private int[] counts = new int[16];

    @Override
    public Operand apply(Operand value, EvalContext context, boolean flag) {
        return add(value, context, flag, 1);
    }

    /** A run of count equal values (a gap of blanks) counts count times. */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean flag, int count) {
        return add(value, context, flag, Math.max(1, count));
    }

    private Operand add(Operand value, EvalContext context, boolean flag, int times) {
        Operand computed = value.calculate(context);
        int index = indexOf(computed);
        if (index < 0) {
            int before = this.count;
            super.apply(computed, context, flag);
            if (this.count == before) {
                return null;
            }
            index = this.count - 1;
            if (index >= this.counts.length) {
                int[] grown = new int[Math.max(index + 1, this.counts.length << 1)];
                System.arraycopy(this.counts, 0, grown, 0, this.counts.length);
                this.counts = grown;
            }
            this.counts[index] = 0;
        }
        this.counts[index] += times;
        return null;
    }

    /** The values met exactly once, in first-seen order. */
    @Override
    public Operand toArrayValue(boolean placeholder) {
        Operand[] kept = new Operand[Math.max(1, this.count)];
        int n = 0;
        for (int i = 0; i < this.count; i++) {
            if (this.counts[i] == 1) {
                kept[n++] = this.items[i];
            }
        }
        return new CellRangeView(new LinkedSegment(kept), placeholder, 0, n, 0, 1, NumberValue2.ZERO);
    }
}
