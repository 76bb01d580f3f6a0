package app.layout;

/**
 * A range stretched in length2 to a length (SpanFactory.selectWrapperAlt): the range's own rows,
 * targetLen columns each. The range's own cells show where it has them; columns past its length2
 * give NA. The walk is RepeatSpan's.
 */
class RangeIterator extends RepeatSpan {
    RangeIterator(Grid cursor, int targetLen) {
        super(cursor, cursor.depth(), targetLen);
    }
}
