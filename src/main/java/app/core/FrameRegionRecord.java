package app.core;

/**
 * FrameRgn (72): draws a border around a region with the brush at an object-table index; the
 * border's width and height are logical units.
 */
final class FrameRegionRecord extends AbstractRegionRecord {
    private Rectangle bounds;
    private int brushIndex;
    private int width;
    private int height;

    @Override
    protected final void init() {
        this.bounds = getContext().readBox();
        int size = getContext().readInt();
        this.brushIndex = getContext().readInt();
        this.width = getContext().readInt();
        this.height = getContext().readInt();
        readRegion(size);
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }

    public final int getBrushIndex() {
        return this.brushIndex;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
