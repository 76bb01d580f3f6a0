package app.core;

/**
 * A BMP bitmap header block that writes itself in file order; {@link #readInfoHeader(DataReader)}
 * reads the DIB header that follows the file header (or starts a packed DIB).
 */
abstract class AbstractBlock {

    public abstract void writeTo(PrimitiveWriter writer);

    /**
     * Reads a DIB header at the reader's position: the 12-byte core header (16-bit size fields)
     * or the 40-byte info header. Later, longer headers (V4, V5) are read as the info header and
     * the reader is moved past their extra fields.
     */
    static InfoHeader readInfoHeader(DataReader reader) {
        long start = reader.getSource().getPosition();
        int size = reader.readInt();
        InfoHeader header = new InfoHeader();
        if (size == 12) {
            header.setWidth(reader.readUShort());
            header.setHeight(reader.readUShort());
            header.setPlanes(reader.readShort());
            header.setBitCount(reader.readShort());
            return header;
        }
        header.setWidth(reader.readInt());
        header.setHeight(reader.readInt());
        header.setPlanes(reader.readShort());
        header.setBitCount(reader.readShort());
        header.setCompression(reader.readInt());
        header.setSizeImage(reader.readInt());
        header.setXPelsPerMeter(reader.readInt());
        header.setYPelsPerMeter(reader.readInt());
        header.setClrUsed(reader.readInt());
        header.setClrImportant(reader.readInt());
        if (size > 40) {
            reader.getSource().seek(start + size);
        }
        return header;
    }
}
