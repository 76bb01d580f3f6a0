package app.core;

/**
 * Chord (46): the part of the ellipse in the box (RECTL) cut off by the line between the two radial
 * end points (POINTL each), read like the pie record (RangeSource) reads its ends.
 */
final class ChordRecord extends AbstractFieldNode {
    private Rectangle bounds;
    private long start;
    private long end;

    @Override
    protected final void init() {
        // The reads must follow the stream layout: a rectangle, then the two end points.
        this.bounds = getContext().readBox();
        this.start = getContext().readLong();
        this.end = getContext().readLong();
    }

    @Override
    public final boolean isTagged() {
        return this.bounds.isEmpty();
    }

    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.arcCurve(this.bounds, this.start, this.end);
    }
}
