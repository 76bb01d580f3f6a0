package app.core;

/**
 * PaintRgn (74): fills a region with the current brush.
 */
final class PaintRegionRecord extends AbstractRegionRecord {
    private Rectangle bounds;

    @Override
    protected final void init() {
        this.bounds = getContext().readBox();
        int size = getContext().readInt();
        readRegion(size);
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }
}
