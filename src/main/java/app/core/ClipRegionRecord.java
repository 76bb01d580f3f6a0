package app.core;

/**
 * ExtSelectClipRgn (75): combines the clip with a region by a RGN_* mode. Without region data
 * only RGN_COPY (5) applies: it resets the clip to the default.
 */
final class ClipRegionRecord extends AbstractRegionRecord {
    private int size;
    private int mode;

    @Override
    protected final void init() {
        this.size = getContext().readInt();
        this.mode = getContext().readInt();
        readRegion(this.size);
    }

    public final boolean hasNoRegion() {
        return this.size == 0;
    }

    /** The RGN_* mode: 1 and, 2 or, 3 xor, 4 diff, 5 copy. */
    public final int getMode() {
        return this.mode;
    }
}
