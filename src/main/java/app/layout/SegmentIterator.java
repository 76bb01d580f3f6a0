package app.layout;

/**
 * A range stretched in depth to a length (SpanFactory.selectWrapperUp): targetLen rows of the
 * range's own columns. The range's own cells show where it has them; rows past its depth give NA.
 * The walk is RepeatSpan's.
 */
class SegmentIterator extends RepeatSpan {
    SegmentIterator(Grid cursor, int targetLen) {
        super(cursor, targetLen, cursor.length2());
    }
}
