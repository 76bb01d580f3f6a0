/*
 * Shows a wrapped grid (cursor) with its second index cut at startIndex. Positions below
 * startIndex are answered by cursor, and positions from startIndex onward read as the NA error,
 * either as single values or as constant NA nodes. A range that straddles startIndex takes the
 * part before it from cursor and wraps that part back to the requested width. Flat indexes are
 * split by cursor.length2(), while length2 here reports stride.
 */
package app.layout;

abstract class PaddedTileGrid extends DimensionedRecord {

    protected int rowIndex, colIndex;

    public PaddedTileGrid(Grid c, int k) {
        super(c, k, false);
    }

    @Override
    public int depth() {
        return endIndex;
    }

    @Override
    public int capacity() {
        // Flattens the current position as currentCount full rows of stride entries plus
        // currentIndex.
        return currentCount * stride + currentIndex;
    }

    @Override
    public Grid withBounds(int i, int j, int d0, int d1) {
        // Unlike the other methods, this one compares the first index i with startIndex.
        if (i < startIndex) {
            return cursor.withBounds(i, j, d0, d1);
        }
        return new ConstNode(ErrorValue.NA, d1, d0, 1);
    }

    @Override
    public Grid withOffsets(int i, int j, int d0, int d1) {
        if (j >= startIndex) {
            return new ConstNode(ErrorValue.NA, d1, 1, d0);
        } else if (j + d0 <= startIndex) {
            return cursor.withOffsets(i, j, d0, d1);
        }

        // A straddling range: with startIndex 5, j=3 and d0=4, only 2 columns come from cursor,
        // and the result is wrapped to width 4.
        return SpanFactory.selectWrapper(cursor.withOffsets(i,
                j,
                startIndex - j,
                d1),
                d0);
    }

    @Override
    public Grid childAt(int i) {
        return SpanFactory.selectWrapper(cursor.childAt(i), stride);
    }

    @Override
    public Operand valueAt(int i, int j) {
        if (j < startIndex) {
            return cursor.valueAt(i, j);
        }
        return ErrorValue.NA;
    }

    @Override
    public Grid subset(int j) {
        if (j < startIndex) {
            return cursor.subset(j);
        }
        return new ConstNode(ErrorValue.NA,
                cursor.size(),
                endIndex,
                1);
    }

    @Override
    public boolean hasIndex(int j) {
        // With length2 4, j=10 splits into i=2 and column 2.
        int l = cursor.length2(), i = j / l;
        return isInside(i, j % l);
    }

    @Override
    public int length2() {
        return stride;
    }
}
