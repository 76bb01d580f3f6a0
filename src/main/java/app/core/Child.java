package app.core;

/**
 * Polyline (4), PolylineTo (6), Polyline16 (87) and PolylineTo16 (89): straight segments through
 * the points; the "To" forms start at the current position and move it to the last point.
 */
final class Child extends PolylineRecord {
    private final boolean compact;
    private final boolean fromCurrent;
    private long[] points;

    Child(boolean compact, boolean fromCurrent) {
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
        return Path2.fromPoints(this.fromCurrent ? fromPosition(position, this.points) : this.points, false, false);
    }

    @Override
    public final boolean updatesPosition() {
        return this.fromCurrent;
    }
}
