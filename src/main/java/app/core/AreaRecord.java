package app.core;

/**
 * The destination area of a metafile bitmap record (META_DIBBITBLT, META_DIBSTRETCHBLT,
 * META_STRETCHDIB) in logical units; width and height keep their signs, a negative one mirrors
 * the image.
 */
final class AreaRecord {
    private final IntRect area;
    private int rasterOperation;
    private IntRect source;
    private boolean bitmapless;
    private ByteSink2 parameters;
    private long bitmapStart;

    AreaRecord(IntRect area) {
        this.area = area;
    }

    /**
     * Reads the destination from the record's parameters. The blits without a bitmap carry
     * one reserved word more; they are told apart by their parameter size (18 and 22 bytes).
     */
    static AreaRecord read(int function, int size, StreamReader reader) {
        int rasterOperation = reader.readInt(); // raster operation
        int sourceHeight = 0, sourceWidth = 0, sourceY, sourceX;
        boolean bitmapless = false;
        switch (function) {
            case 0x0940:
                bitmapless = size == 18;
                sourceY = reader.readShort(); // y source
                sourceX = reader.readShort(); // x source
                break;
            case 0x0B41:
                bitmapless = size == 22;
                sourceHeight = reader.readShort(); // source height
                sourceWidth = reader.readShort(); // source width
                sourceY = reader.readShort(); // y source
                sourceX = reader.readShort(); // x source
                break;
            default:
                reader.readShort(); // colour usage
                sourceHeight = reader.readShort(); // source height
                sourceWidth = reader.readShort(); // source width
                sourceY = reader.readShort(); // y source
                sourceX = reader.readShort(); // x source
                break;
        }
        if (bitmapless) {
            reader.readShort(); // reserved
        }
        int height = reader.readShort();
        int width = reader.readShort();
        int y = reader.readShort();
        int x = reader.readShort();
        AreaRecord record = new AreaRecord(new IntRect(x, y, width, height));
        // Kept for toBlit: DIBBITBLT's source has the destination's size.
        record.rasterOperation = rasterOperation;
        record.source = function == 0x0940 ? new IntRect(sourceX, sourceY, width, height)
                : new IntRect(sourceX, sourceY, sourceWidth, sourceHeight);
        record.bitmapless = bitmapless;
        record.parameters = reader.getSource();
        record.bitmapStart = reader.getSource().getPosition();
        return record;
    }

    /**
     * The blit as the WMF players draw it: its raster operation, source and destination bounds,
     * and the device-independent bitmap that follows the header (none for the bitmapless blits),
     * read from the record's parameters with the bitmap's own colour table.
     */
    final AbstractHeaderLoader toBlit() {
        final AreaRecord record = this;
        AbstractHeaderLoader blit = new AbstractHeaderLoader() {
            @Override
            protected void setup() {
                setBitDepth(record.rasterOperation);
                setMinBound(record.source);
                setMaxBound(record.area);
                setStartOffset(record.bitmapStart);
                setCompressed(!record.bitmapless);
            }

            @Override
            protected boolean isEncrypted() {
                return false;
            }
        };
        blit.readFrom(new DataReader3(parameters));
        return blit;
    }

    public final IntRect getArea() {
        return area;
    }
}
