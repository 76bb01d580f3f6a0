/*
 * Reads an InvertRgn record in stream order: its bounding box first, then an int size that is
 * passed to readRegion.
 */
package app.core;

/**
 * InvertRgn (73): inverts the colours inside a region.
 */
final class InvertRegionRecord extends AbstractRegionRecord {
    private Rectangle bounds;

    @Override
    protected final void init() {
        this.bounds = getContext().readBox();
        // The size must be read after the box, because the context is read in sequence.
        int size = getContext().readInt();
        readRegion(size);
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }
}
