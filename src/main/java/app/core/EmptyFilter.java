/*
 * Stands for a list that is always empty: transforming it returns the same shared instance, and a
 * visitor only receives its end call.
 */
package app.core;

public final class EmptyFilter extends IdList {
    /**
     * One instance is shared by all callers because the constructor is private and getInstance
     * always returns this field.
     */
    private static EmptyFilter EMPTY_FILTER = new EmptyFilter();

    private EmptyFilter() {
    }

    public static EmptyFilter getInstance() {
        return EMPTY_FILTER;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final IdList transform(FloatMatrix transform0) {
        return this;
    }

    @Override
    public final void accept(PathVisitor2 callback) {
        callback.end();
    }
}
