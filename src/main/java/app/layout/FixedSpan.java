package app.layout;

/**
 * A range stretched to a length (SpanFactory.selectWrapper): the same cells as ReverseCursor --
 * the range's own cells where it has them, the fill beyond -- chosen by the factory when the range
 * is dense enough for a walk over every position. The walk itself is ReverseCursor's.
 */
class FixedSpan extends ReverseCursor {
    FixedSpan(Grid cursor, int length) {
        super(cursor, length);
    }
}
