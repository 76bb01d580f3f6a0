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
}
