package app.layout2;

/**
 * What the revision mark pass (RevisionRangeUtil) knows of the run a span belongs to: whether the
 * span itself opens a revision group. A span that opens one needs no search for the group's
 * trailing end; spans open none unless marked.
 */
final class SpanRunInfo {
    private boolean groupBoundary;

    /**
     * Whether the span opens a revision group; false until marked.
     */
    final boolean isGroupBoundary() {
        return this.groupBoundary;
    }
}
