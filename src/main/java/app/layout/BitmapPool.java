package app.layout;

/**
 * The pool a chart document shares among the readers of its archive segments (TokenReader.pool):
 * every reader ChartDocument makes for one document carries the same pool, which tells the
 * segments of one document from another's.
 */
class BitmapPool {

    BitmapPool() {
    }
}
