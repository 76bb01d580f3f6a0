package app.core;

/**
 * A region object a Windows metafile creates with META_CREATEREGION; the bounds are the
 * rectangle that encloses all of its scans.
 */
final class MetafileRegion extends GdiObject {
    private Rectangle bounds;
    /** The rectangles whose union is the region; a region read from a WMF record keeps its bounds as the one rectangle. */
    private final java.util.ArrayList<Rectangle> regions = new java.util.ArrayList<Rectangle>();

    MetafileRegion(Rectangle bounds) {
        this.bounds = bounds;
        if (!bounds.isEmpty()) {
            this.regions.add(bounds);
        }
    }

    /** An empty region, to be filled by {@link #readRecords(DataReader3)}. */
    MetafileRegion() {
        this(new Rectangle());
    }

    /**
     * Reads an EMF RgnData at the reader's position: the 32-byte header (size, type, rectangle
     * count, buffer size, bounds), then the rectangles, which replace the region's.
     */
    final void readRecords(DataReader3 reader) {
        reader.readInt();
        reader.readInt();
        int count = reader.readInt();
        reader.readInt();
        this.bounds = reader.readBox();
        this.regions.clear();
        for (int i = 0; i < count; i++) {
            this.regions.add(reader.readBox());
        }
    }

    /** The rectangles whose union is the region. */
    public final java.util.ArrayList<Rectangle> getRegions() {
        return this.regions;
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
