package app.layout;

/**
 * The cancellation flag of a load or a calculation, polled by long loops. hasValue tells whether
 * cancellation was asked for; ZeroMarker is the token that never cancels.
 */
class CancelToken {
    private volatile boolean cancelled;
    /** Calls to shouldStop since the flag was last looked at. */
    private int polls;

    /** Whether cancellation was asked for. */
    public boolean hasValue() {
        return this.cancelled;
    }

    boolean isCancelled() {
        return this.hasValue();
    }

    /**
     * For loops: looks at the flag on every interval-th call only, and reports it then; false on
     * the calls in between.
     */
    boolean shouldStop(int interval) {
        if (++this.polls < interval) {
            return false;
        }
        this.polls = 0;
        return this.hasValue();
    }
}
