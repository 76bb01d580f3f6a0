package app.core;

/**
 * A record carrying a region (RgnData): FillRgn (71), FrameRgn (72), InvertRgn (73), PaintRgn (74)
 * and ExtSelectClipRgn (75). The region is kept as its bounds and its scan rectangles.
 */
abstract class AbstractRegionRecord extends AbstractLoader {
    private Rectangle regionBounds = new Rectangle();
    private Rectangle[] region = new Rectangle[0];

    /**
     * Reads a RgnData of size bytes: the 32-byte header (size, type, rectangle count, buffer
     * size, bounds), then the rectangles. A size of 0 leaves the region empty.
     */
    protected final void readRegion(int size) {
        if (size <= 0) {
            return;
        }
        getContext().readInt();
        getContext().readInt();
        int count = getContext().readInt();
        getContext().readInt();
        this.regionBounds = getContext().readBox();
        Rectangle[] rects = new Rectangle[Math.max(count, 0)];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = getContext().readBox();
        }
        this.region = rects;
    }

    /** The rectangles whose union is the region, in the order stored. */
    public final Rectangle[] getRegion() {
        return this.region;
    }

    /** The bounds stored in the region header. */
    public final Rectangle getRegionBounds() {
        return this.regionBounds;
    }
}
