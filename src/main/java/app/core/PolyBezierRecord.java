package app.core;

/**
 * PolyBezier (2), PolyBezierTo (5), PolyBezier16 (85) and PolyBezierTo16 (88): cubic Bezier curves,
 * three points each (two control points and an end point) after the start point; PolyBezier
 * carries its start point, the "To" forms start at the current position and move it to the end.
 */
final class PolyBezierRecord extends PolylineRecord {
    private final boolean compact;
    private final boolean fromCurrent;
    private long[] points;

    PolyBezierRecord(boolean compact, boolean fromCurrent) {
        this.compact = compact;
        this.fromCurrent = fromCurrent;
    }

    @Override
    protected final void init() {
        this.points = readPoints(this.compact);
    }

    @Override
    public final boolean isEmpty() {
        return this.points.length == 0;
    }

    @Override
    public final Path2 toSegment(long position) {
        return Path2.fromPoints(this.fromCurrent ? fromPosition(position, this.points) : this.points, true, false);
    }

    @Override
    public final boolean updatesPosition() {
        return this.fromCurrent;
    }
}
