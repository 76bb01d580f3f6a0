package app.layout;

/**
 * A range stretched to a length (SpanFactory.selectWrapper): the same cells as ReverseCursor --
 * the range's own cells where it has them, the fill beyond. The factory picks one of the two by
 * the range's size and fill only (a matter of how the walk is done), so the walk here is
 * ReverseCursor's.
 */
class FixedSpan extends ReverseCursor {
    FixedSpan(Grid cursor, int length) {
        super(cursor, length);
    }
}
