package app.core;

/**
 * The 14-byte BMP file header: the "BM" signature, the file size, two reserved words and the
 * offset of the pixel data, all little-endian.
 */
final class BitmapFileHeader {
    int size;
    int dataOffset;

    /**
     * Reads the header at the reader's position.
     */
    final void readFrom(DataReader reader) {
        reader.readShort();
        this.size = reader.readInt();
        reader.readShort();
        reader.readShort();
        this.dataOffset = reader.readInt();
    }

    final void writeTo(PrimitiveWriter writer) {
        writer.writeByte((byte) 'B');
        writer.writeByte((byte) 'M');
        writer.writeLittleEndianInt(this.size);
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianInt(this.dataOffset);
    }
}
