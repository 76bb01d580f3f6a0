package app.core;

/**
 * PolyPolygon (8) and PolyPolygon16 (91): several closed, filled figures; the polygon counts and
 * then all points follow the bounds, as RunArray reads them for PolyPolyline.
 */
final class PolyPolygonRecord extends AbstractFieldNode {
    private final boolean compact;
    private long[][] polygons;

    PolyPolygonRecord(boolean compact) {
        // AbstractLoader passes false for type 8 and true for type 91.
        this.compact = compact;
    }

    @Override
    protected final void init() {
        getContext().readBox();
        this.polygons = this.compact ? getContext().readLongMatrixL() : getContext().readLongMatrix();
    }

    @Override
    public final boolean isTagged() {
        return this.polygons.length == 0;
    }

    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.compound(this.polygons, true);
    }
}
