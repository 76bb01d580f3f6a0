package app.core;

/**
 * Polygon (3) and Polygon16 (86): a closed, filled figure through the points (POINTL, or POINTS for
 * the 16-bit form) that follow the bounds and the point count.
 */
final class PolygonRecord extends AbstractFieldNode {
    private final boolean compact;
    private long[] points;

    PolygonRecord(boolean compact) {
        // AbstractLoader passes false for type 3 and true for type 86.
        this.compact = compact;
    }

    @Override
    protected final void init() {
        // The bounds are read and dropped so that the stream sits at the point count.
        getContext().readBox();
        int count = getContext().readInt();
        this.points = this.compact ? getContext().readLongArrayL(count) : getContext().readLongArray(count);
    }

    @Override
    public final boolean isTagged() {
        // A polygon without points draws nothing.
        return this.points.length == 0;
    }

    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.polyline(this.points, true);
    }
}
