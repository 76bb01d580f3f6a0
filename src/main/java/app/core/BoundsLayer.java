/*
 * Metafile record whose only payload is a float rectangle; read() fills it from the reader, and
 * isEmpty and getBrush both derive from it.
 */
package app.core;

final class BoundsLayer extends PaintRecord {

    private Rectangle bounds;

    @Override
    protected final void read() {
        bounds = getReader().readRectFloat();
    }

    @Override
    public final boolean isEmpty() {
        return bounds.isEmpty();
    }

    @Override
    public final PathSegments getBrush() {
        return PathGeometryFactory.rect(bounds);
    }

    public final Rectangle getBounds() {
        return bounds;
    }

    /** A record holding bounds, as read from a metafile record. */
    static BoundsLayer of(Rectangle bounds) {
        // Skips read(), so the record needs no reader.
        BoundsLayer record = new BoundsLayer();
        record.bounds = bounds;
        return record;
    }
}
