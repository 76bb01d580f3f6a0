/*
 * Pairs a StrokeStyle with an optional flag fixed at construction and a flagged state that starts
 * false and can only be switched on.
 */
package app.core;

public final class FlaggedValue {
    private StrokeStyle value;
    private boolean flagged = false;
    private boolean optional;

    public FlaggedValue(StrokeStyle value, boolean optional) {
        this.value = value;
        this.optional = optional;
    }

    public final void markFlagged() {
        this.flagged = true;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final boolean isOptional() {
        return this.optional;
    }

    public final StrokeStyle getValue() {
        return this.value;
    }
}
