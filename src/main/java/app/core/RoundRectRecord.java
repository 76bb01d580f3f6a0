package app.core;

/**
 * RoundRect (44): a filled rectangle (RECTL) with rounded corners, the corner ellipse given as a
 * SIZEL (width, height), packed as FloatPacker packs a size.
 */
final class RoundRectRecord extends AbstractFieldNode {
    private Rectangle bounds;
    private long corners;

    @Override
    protected final void init() {
        // The reads follow the stream layout: the box, then the corner size.
        this.bounds = getContext().readBox();
        this.corners = getContext().readLongPair();
    }

    @Override
    public final boolean isTagged() {
        // An empty box draws nothing, as for the other box records.
        return this.bounds.isEmpty();
    }

    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.roundedRect(this.bounds, this.corners);
    }
}
