package app.font.cff;

import app.layout.ByteBuffer2;

/**
 * Reads one enhanced metafile record. The stream holds the whole record, its 8-byte header (type
 * and size, little-endian) first, and starts positioned after the header, so an offset the record
 * gives from its own start is a stream position.
 */
public class BinaryRecordReader extends MapDataReader {
    private final int type;
    private final int size;

    public BinaryRecordReader(Operator record) {
        super(new ByteBuffer2(withHeader(record)));
        this.type = record.getType();
        this.size = record.getSize() + 8;
        this.getStream().setPosition(8L);
    }

    private static byte[] withHeader(Operator record) {
        byte[] data = new byte[record.getSize() + 8];
        ValueParser.writeInt(data, 0, record.getType());
        ValueParser.writeInt(data, 4, data.length);
        System.arraycopy(record.getData(), 0, data, 8, record.getSize());
        return data;
    }

    /**
     * The record type (1 header, 14 end of file, 70 comment ...).
     */
    public int getType() {
        return this.type;
    }

    /**
     * The size of the record, header included.
     */
    public int getSize() {
        return this.size;
    }

    /**
     * The bytes left in the record after the stream position.
     */
    public long getRemaining() {
        return this.size - this.getStream().getPosition();
    }
}
