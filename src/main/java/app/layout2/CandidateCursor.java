package app.layout2;

/**
 * The node walk of a {@link CandidateSet}: a {@link Mark2} over a range, read as the node met
 * last (current) and the position met last (cursor, whose offset is the character offset in a
 * text run and at-limit on the closing of a composite node). Once the walk has passed the end of
 * the range, the last position stays current: the field-code scanner still reads the style at
 * the end of the last token after the walk is over (TokenScanner.commitCurrent).
 */
final class CandidateCursor {
    private final Mark2 walk;
    /** The last position the walk met; kept when the walk passes the end of the range. */
    private NodeCursor2 last;

    CandidateCursor(NodeRange range) {
        this.walk = new Mark2(range);
    }

    /** The node met last, or null before the first advance. */
    final Node2 current() {
        NodeCursor2 position = this.cursor();
        return position == null ? null : position.getNode();
    }

    /** The position met last, or null before the first advance. */
    final NodeCursor2 cursor() {
        NodeCursor2 position = this.walk.current();
        return position == null ? this.last : position;
    }

    /**
     * Moves to the next position: the next character offset of a text run, else the next node of
     * the walk; with enter, into the children of a composite node met at its start. The walk only
     * goes forward, so forward must be true. Returns false once the end of the range has been
     * passed.
     */
    final boolean advance(boolean forward, boolean enter) {
        if (!forward) {
            throw new IllegalArgumentException("forward");
        }
        // A text run is met once per character offset, 0 up to its length, before the walk goes on:
        // the field-code scanner reads one character at each position (getSymbol).
        NodeCursor2 position = this.walk.current();
        if (position != null && position.getNode().getNodeType() == 21 && !position.isAtLimit()) {
            position.setOffset(position.getOffset() + 1);
            this.last = position;
            return true;
        }
        boolean moved = this.walk.advance(enter);
        if (moved) {
            this.last = this.walk.current();
        }
        return moved;
    }
}
