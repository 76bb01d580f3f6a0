package app.layout;

/**
 * A range stretched in length2 to a length (SpanFactory.selectWrapperAlt): the same cells as
 * RangeIterator. The factory picks one of the two by the range's size and fill only (a matter of
 * how the walk is done), so the walk here is RangeIterator's.
 */
class ShiftRightSpan extends RangeIterator {
    ShiftRightSpan(Grid cursor, int targetLen) {
        super(cursor, targetLen);
    }
}
