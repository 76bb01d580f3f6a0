package app.layout;

/**
 * A one-row or one-column grid of length cells that holds match on runs of positions and fallback
 * everywhere else: the result of a lookup over a span whose matches come in long runs
 * (SpanFactory.buildMatchGrid). A run is the source positions from starts[i] (inclusive) to
 * ends[i] (exclusive); origin is the source position of the grid's first cell. anchor is the
 * position of the grid's first cell in the source along its length, -1 when it is not fixed.
 * The grid reads as the IndexListGrid of the positions the runs cover.
 */
class RunListGrid extends IndexListGrid {

    RunListGrid(Operand fallback, Operand match, int level, int[] starts, int[] ends, int origin, int length,
            boolean vertical, int anchor, boolean flipped) {
        super(fallback, match, level, positions(starts, ends), origin, length, vertical, anchor, anchor >= 0,
                flipped);
    }

    /** The positions the runs cover, in run order. */
    private static int[] positions(int[] starts, int[] ends) {
        int count = 0;
        for (int i = 0; i < starts.length; i++) {
            count += Math.max(0, ends[i] - starts[i]);
        }
        int[] positions = new int[count];
        int next = 0;
        for (int i = 0; i < starts.length; i++) {
            for (int p = starts[i]; p < ends[i]; p++) {
                positions[next++] = p;
            }
        }
        return positions;
    }
}
