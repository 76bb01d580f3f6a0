package app.core;

/**
 * A META_ARC, META_PIE or META_CHORD record: the ellipse bounds and the start and end points
 * (packed) that cut the arc out of the ellipse.
 */
final class WmfArcRecord extends PaintRecord {
    private final int function;
    private final Rectangle bounds;
    private final long start;
    private final long end;

    WmfArcRecord(int function, Rectangle bounds, long start, long end) {
        this.function = function;
        this.bounds = bounds;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean isEmpty() {
        return bounds.isEmpty();
    }

    /** An open arc for META_ARC, a pie for META_PIE (0x081A), a chord for META_CHORD (0x0830). */
    @Override
    public final PathSegments getBrush() {
        switch (function) {
            case 0x081A:
                return PathGeometryFactory.quadCurve(bounds, start, end);
            case 0x0830:
                return PathGeometryFactory.arcCurve(bounds, start, end);
            default:
                return PathGeometryFactory.segment(bounds, start, end, 1);
        }
    }

    @Override
    public final boolean isOpaque() {
        return function != 0x0817;
    }
}
