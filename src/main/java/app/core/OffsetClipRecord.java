package app.core;

/**
 * EMR_OFFSETCLIPRGN: the offset (POINTL, logical units) the current clip region is moved by,
 * packed as DataReader3.readIntPair packs a point.
 */
final class OffsetClipRecord extends AbstractLoader {
    private long offset;

    @Override
    protected final void init() {
        this.offset = getContext().readIntPair();
    }

    /** The offset of the clip region (not the record's position, AbstractLoader.getOffset). */
    public final long getClipOffset() {
        return this.offset;
    }
}
