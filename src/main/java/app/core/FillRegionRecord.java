package app.core;

/**
 * FillRgn (71): fills a region with the brush at an object-table index.
 */
final class FillRegionRecord extends AbstractRegionRecord {
    private Rectangle bounds;
    private int brushIndex;

    @Override
    protected final void init() {
        this.bounds = getContext().readBox();
        int size = getContext().readInt();
        this.brushIndex = getContext().readInt();
        readRegion(size);
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }

    public final int getBrushIndex() {
        return this.brushIndex;
    }
}
