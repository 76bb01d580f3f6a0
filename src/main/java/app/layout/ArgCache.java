package app.layout;

/**
 * What an operand keeps between evaluations while dependencies are tracked: the expression its
 * arguments resolved to (value), the result of the last evaluation in a form that can be restored
 * (result; StaticResult.INSTANCE once the result is known not to change), an evaluation plan or
 * table a function built for it (cache) and the accessor a range reads through.
 */
class ArgCache {
    /** The resolved argument expression. */
    Operand value;
    /** The saved result of the last evaluation; null when there is none. */
    ResultCache result;
    /** A table or plan the function built for these arguments. */
    Object cache;
    /** The accessor a range result is read through. */
    Accessor accessor;

    /** Drops the saved result, so the next evaluation computes it again. */
    void invalidate() {
        this.result = null;
    }

    /** Drops everything kept: the resolved expression, the result and the function's table. */
    void clear() {
        this.value = null;
        this.result = null;
        this.cache = null;
        this.accessor = null;
    }

    /**
     * A cache for a copy of the operand: it shares the resolved expression, but keeps no result or
     * table of its own.
     */
    ArgCache copy() {
        ArgCache copy = new ArgCache();
        copy.value = this.value;
        return copy;
    }

    /** Drops everything kept when the operand lets go of its cache (same as clear). */
    void release() {
        this.clear();
    }

    /**
     * A name the operand refers to was given a new range (flag, row and b as assignRange takes
     * them): the saved result no longer holds.
     */
    void assign(EvalContext context, int flag, int row, boolean b) {
        this.result = null;
    }

    /**
     * An argument reported that the cell at row, column changed: the saved result and the table
     * the function built for the old arguments are dropped.
     */
    void onChange(EvalContext context, int row, int column, boolean singleArg) {
        this.result = null;
        this.cache = null;
    }

    /**
     * What the resolved expression refers to changed: the saved result is dropped, so the next
     * evaluation computes it again from value.
     */
    void refresh(EvalContext context) {
        this.result = null;
    }

    /**
     * Keeps result as the saved result of the call while context tracks dependencies (unless the
     * result is already known not to change) and returns it, so a later evaluation can restore
     * it instead of computing it again.
     */
    Grid track(Grid result, EvalContext context) {
        if (context.trackDependencies && result != null && this.result != StaticResult.INSTANCE) {
            this.result = new KeptResult(result);
        }
        return result;
    }

    /** Keeps result as the saved result while context records the evaluation (see track). */
    void record(Grid result, EvalContext context) {
        if (result != null && this.result != StaticResult.INSTANCE) {
            this.result = new KeptResult(result);
        }
    }

    /** A saved result range, handed out again as it is. */
    private static final class KeptResult implements ResultCache {
        private final Grid grid;

        KeptResult(Grid grid) {
            this.grid = grid;
        }

        @Override
        public Grid restore(EvalContext context) {
            return this.grid;
        }
    }
}
