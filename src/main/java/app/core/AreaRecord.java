package app.core;

/**
 * The destination area of a metafile bitmap record (META_DIBBITBLT, META_DIBSTRETCHBLT,
 * META_STRETCHDIB) in logical units; width and height keep their signs, a negative one mirrors
 * the image.
 */
final class AreaRecord {
    private final IntRect area;

    AreaRecord(IntRect area) {
        this.area = area;
    }

    /**
     * Reads the destination from the record's parameters. The blits without a bitmap carry
     * one reserved word more; they are told apart by their parameter size (18 and 22 bytes).
     */
    static AreaRecord read(int function, int size, StreamReader reader) {
        reader.readInt(); // raster operation
        boolean bitmapless = false;
        switch (function) {
            case 0x0940:
                bitmapless = size == 18;
                reader.readShort(); // y source
                reader.readShort(); // x source
                break;
            case 0x0B41:
                bitmapless = size == 22;
                reader.readShort(); // source height
                reader.readShort(); // source width
                reader.readShort(); // y source
                reader.readShort(); // x source
                break;
            default:
                reader.readShort(); // colour usage
                reader.readShort(); // source height
                reader.readShort(); // source width
                reader.readShort(); // y source
                reader.readShort(); // x source
                break;
        }
        if (bitmapless) {
            reader.readShort(); // reserved
        }
        int height = reader.readShort();
        int width = reader.readShort();
        int y = reader.readShort();
        int x = reader.readShort();
        return new AreaRecord(new IntRect(x, y, width, height));
    }

    public final IntRect getArea() {
        return area;
    }
}
