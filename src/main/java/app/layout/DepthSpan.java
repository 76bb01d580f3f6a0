package app.layout;

/**
 * A range stretched in depth to a length (SpanFactory.selectWrapperUp): the same cells as
 * SegmentIterator. The factory picks one of the two by the range's size and fill only (a matter
 * of how the walk is done), so the walk here is SegmentIterator's.
 */
class DepthSpan extends SegmentIterator {
    DepthSpan(Grid cursor, int targetLen) {
        super(cursor, targetLen);
    }
}
