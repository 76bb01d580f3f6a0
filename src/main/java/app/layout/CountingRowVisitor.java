/*
 * Counts how often one target operand is visited, comparing by identity rather than equals.
 * combine adds a whole block size, apply adds one, and getDefault reports the running total as a
 * number. Any other operand is not counted: those calls return FALSE, and matches returns true for
 * it.
 */
package app.layout;

class CountingRowVisitor implements Aggregator {
    private int count;
    private Operand target;


    CountingRowVisitor(Operand t) {
        count = 0;
        target = t;
    }


    @Override
    public Operand getDefault() {
        // Counts 0 and 1 reuse shared constants; any other count, for example 5, gets a new
        // NumberValue2(5).
        if (count == 0)
            return NumberValue2.ZERO;
        if (count == 1)
            return NumberValue2.ONE;

        return new NumberValue2(count);
    }


    @Override
    public boolean matches(Operand covering, boolean col) {
        if (covering != target) {
            return true;
        }
        return false;
    }


    @Override
    public Operand combine(Operand covering, EvalContext ec,
                                   boolean col, int size) {
        if (covering != target) {
            return BooleanValue.FALSE_INSTANCE;
        }
        // A block visit adds its size, so a block of 3 raises the count by 3.
        count += size;
        return null;
    }


    @Override
    public Operand apply(Operand covering, EvalContext ec,
                                 boolean col) {
        if (covering != target) {
            return BooleanValue.FALSE_INSTANCE;
        }
        count++;

        return null;
    }
}
