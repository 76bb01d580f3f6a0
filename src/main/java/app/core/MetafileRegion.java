package app.core;

/**
 * A region object a Windows metafile creates with META_CREATEREGION; the bounds are the
 * rectangle that encloses all of its scans.
 */
final class MetafileRegion extends GdiObject {
    private final Rectangle bounds;

    MetafileRegion(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * Reads the region object: chain, type, object count, size, scan count and maximum scan,
     * then the bounding rectangle (left, top, right, bottom). The scans are not kept.
     */
    static MetafileRegion read(StreamReader reader) {
        reader.readShort(); // next in chain
        reader.readShort(); // object type
        reader.readInt(); // object count
        reader.readShort(); // region size
        reader.readShort(); // scan count
        reader.readShort(); // maximum scan
        int left = reader.readShort();
        int top = reader.readShort();
        int right = reader.readShort();
        int bottom = reader.readShort();
        return new MetafileRegion(Rectangle.fromLtrb(left, top, right, bottom));
    }

    @Override
    final int getType() {
        return 10;
    }

    public final Rectangle getBounds() {
        return bounds;
    }
}
