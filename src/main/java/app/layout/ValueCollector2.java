/*
 * Collects calculated operands in insertion order and skips any that isSameReference matches one
 * already held. items is allocated only by setDimensions, so it must run before apply.
 * setDimensions also fixes maxSize, the cap on how many values are kept, or -1 for no cap. apply
 * grows the array by doubling, limited by that cap. getDefault exposes the first count items
 * through a CellRangeView.
 */
package app.layout;

class ValueCollector2 implements Aggregator {
    protected int count;
    protected int maxSize = -1;
    protected Operand[] items;

    @Override
    public Operand getDefault() {
        return toArrayValue(true);
    }

    /**
     * The scan runs from the newest item back to the first, so the match returned is the last one
     * added; with no items it returns -1.
     */
    protected int indexOf(Operand value) {
        int size = this.count;
        if (size > 0) {
            for (int index = size - 1; index > -1; index--) {
                if (this.items[index].isSameReference(value)) return index;
            }
        }
        return -1;
    }

    @Override
    public boolean matches(Operand value, boolean flag) {
        return indexOf(value) > -1;
    }

    /**
     * The index argument is ignored; combining is the same as apply.
     */
    @Override
    public Operand combine(Operand value, EvalContext context, boolean flag, int index) {
        return apply(value, context, flag);
    }

    @Override
    public Operand apply(Operand value, EvalContext context, boolean flag) {
        Operand computed = value.calculate(context);
        if (indexOf(computed) > -1) return null;
        int size = this.count;
        // Growth doubles the array, capped at maxSize. With 64 items and a maxSize of 100 the
        // array becomes 100 long. At 100 the capped size is still 100, so the value is dropped.
        if (size == this.items.length) {
            int limit = this.maxSize;
            int capacity = size << 1;
            if (limit >= 0) {
                capacity = Math.min(capacity, limit);
            }
            // Once maxSize items are held, further values are not kept.
            if (capacity <= size) return null;
            Operand[] grown = new Operand[capacity];
            System.arraycopy(this.items, 0, grown, 0, this.count);
            this.items = grown;
        }

        Operand[] target = this.items;
        int slot = this.count;
        this.count = slot + 1;
        target[slot] = computed;
        return null;
    }

    public Operand toArrayValue(boolean placeholder) {
        return new CellRangeView(new LinkedSegment(this.items), placeholder, 0, this.count, 0, 1, NumberValue2.ZERO);
    }

    /**
     * A single row allows c values, a single column allows r values, and any other shape allows
     * r*c. When r*c would reach Integer.MAX_VALUE, or r is not positive, there is no cap. The
     * first array holds at most 64 slots: a 3x4 shape gives 12.
     */
    public void setDimensions(int r, int c) {
        if (r > 0) {
            if (r == 1) {
                this.maxSize = c;
            } else if (c != 1) {
                if (c >= Integer.MAX_VALUE / r) {
                    this.maxSize = -1;
                } else {
                    this.maxSize = r * c;
                }
            } else {
                this.maxSize = r;
            }
        } else {
            this.maxSize = -1;
        }

        int initialCapacity = this.maxSize;
        this.items = new Operand[initialCapacity >= 0 ? Math.min(64, initialCapacity) : 64];
    }
}
