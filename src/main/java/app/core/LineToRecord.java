package app.core;

/**
 * LineTo (54): a line from the current position to the point (POINTL), which becomes the current
 * position.
 */
final class LineToRecord extends PolylineRecord {
    private long point;

    @Override
    protected final void init() {
        this.point = getContext().readIntPair();
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final Path2 toSegment(long position) {
        return Path2.fromPoints(new long[] { position, this.point }, false, false);
    }

    @Override
    public final boolean updatesPosition() {
        return true;
    }
}
