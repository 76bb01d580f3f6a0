package app.layout;

/**
 * A range stretched to rows by columns (SpanFactory.createScaled: the depth and width of the
 * range it is combined with): the same cells as RepeatSpan -- the range's own cells where it has
 * them, empty cells beyond. The factory picks between GridIterator2 and ExpandSpan by the range's
 * size and fill only (a matter of how the walk is done), so the walk here is RepeatSpan's.
 */
class GridIterator2 extends RepeatSpan {
    GridIterator2(Grid matrix, int rows, int columns) {
        super(matrix, rows, columns);
    }
}
