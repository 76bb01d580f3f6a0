/*
 * Record that reads two long values and a box, reports itself empty when the box is empty, and
 * builds its brush as a quadratic curve path from the three.
 */
package app.core;

final class RangeFill extends PaintRecord {
    private Rectangle stops;
    private long startRef;
    private long endRef;

    @Override
    protected final void read() {
        // The reader yields the end value before the start value.
        this.endRef = this.getReader().readLong();
        this.startRef = this.getReader().readLong();
        this.stops = this.getReader().readBox();
    }

    @Override
    public final boolean isEmpty() {
        return this.stops.isEmpty();
    }

    @Override
    public final PathSegments getBrush() {
        return PathGeometryFactory.quadCurve(this.stops, this.startRef, this.endRef);
    }
}
