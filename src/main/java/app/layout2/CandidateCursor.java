package app.layout2;

/**
 * The node walk of a {@link CandidateSet}: a {@link Mark2} over a range, read as the node met
 * last (current) and the position met last (cursor, whose offset is the character offset in a
 * text run and at-limit on the closing of a composite node).
 */
final class CandidateCursor {
    private final Mark2 walk;

    CandidateCursor(NodeRange range) {
        this.walk = new Mark2(range);
    }

    /** The node met last, or null before the first advance and after the end of the range. */
    final Node2 current() {
        NodeCursor2 position = this.walk.current();
        return position == null ? null : position.getNode();
    }

    /** The position met last, or null before the first advance and after the end of the range. */
    final NodeCursor2 cursor() {
        return this.walk.current();
    }

    /**
     * Moves to the next position; with enter, into the children of a composite node met at its
     * start. The walk only goes forward, so forward must be true. Returns false once the end of
     * the range has been passed.
     */
    final boolean advance(boolean forward, boolean enter) {
        if (!forward) {
            throw new IllegalArgumentException("forward");
        }
        return this.walk.advance(enter);
    }
}
