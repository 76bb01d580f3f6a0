package app.layout;

/**
 * Counts the cells covered by the target expression. Any other expression is rejected with FALSE.
 */
class CountingRowVisitor implements ValueCombiner {
    private int count;
    private Expression2 target;


    CountingRowVisitor(Expression2 t) {
        count = 0;
        target = t;
    }


    @Override
    public Expression2 getDefault() {
        // Counts of 0 and 1 reuse the shared constants.
        if (count == 0)
            return NumberValue2.ZERO;
        if (count == 1)
            return NumberValue2.ONE;

        return new NumberValue2(count);
    }


    @Override
    public boolean matches(Expression2 covering, boolean col) {
        // Compares by reference, not by equals.
        if (covering != target) {
            return true;
        }
        return false;
    }


    @Override
    public Expression2 combine(Expression2 covering, EvalContext2 ec,
                                   boolean col, int size) {
        if (covering != target) {
            return BoolPtg.FALSE_INSTANCE;
        }
        // A range adds its size in one step, while apply adds one. The count is never reset, so
        // reusing an instance keeps adding.
        count += size;
        return null;
    }


    @Override
    public Expression2 apply(Expression2 covering, EvalContext2 ec,
                                 boolean col) {
        if (covering != target) {
            return BoolPtg.FALSE_INSTANCE;
        }
        count++;

        return null;
    }
}
