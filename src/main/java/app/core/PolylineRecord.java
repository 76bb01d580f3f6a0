package app.core;

/**
 * A record that draws lines or curves through points: Polyline, PolylineTo, PolyBezier,
 * PolyBezierTo (32- and 16-bit) and LineTo. The "To" forms start at the current position and move
 * it to their last point.
 */
abstract class PolylineRecord extends AbstractLoader {

    /** Whether the record has no point to draw. */
    public abstract boolean isEmpty();

    /**
     * The figure the record draws, given the current position (a point packed like the record's
     * own points); the "To" forms begin there.
     */
    public abstract Path2 toSegment(long position);

    /** Whether drawing the record moves the current position to the figure's end. */
    public abstract boolean updatesPosition();

    /**
     * Reads the common body of the poly records: the bounds (RECTL, not needed for drawing), the
     * point count and the points, as POINTS (16-bit) when compact, else as POINTL.
     */
    protected final long[] readPoints(boolean compact) {
        getContext().readBox();
        int count = getContext().readInt();
        return compact ? getContext().readLongArrayL(count) : getContext().readLongArray(count);
    }

    /** The points with the current position put in front of them. */
    protected static long[] fromPosition(long position, long[] points) {
        long[] result = new long[points.length + 1];
        result[0] = position;
        System.arraycopy(points, 0, result, 1, points.length);
        return result;
    }
}
