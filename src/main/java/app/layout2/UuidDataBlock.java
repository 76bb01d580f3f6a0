/*
 * A record carrying an opaque byte payload after a fixed 16-byte identifier. It is written as the
 * identifier, an int length, then the payload. The byte-array constructor builds an outgoing
 * record of type 1792 whose length is 20 plus the payload size. apply reads a record back and
 * checks the stored size against that length.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.DataReader;
import app.core.PrimitiveWriter;

final class UuidDataBlock extends ValueRecord3 {
    private static ByteReader UUID_ID = new ByteReader(
            "{937c1a34-151d-4610-9ca6-a8cc9bdb5d83}");
    private byte[] data;
    private int recordLength;

    // ----- 构造函数 -----
    UuidDataBlock(int type, int length) {
        super(type, length);
        this.recordLength = length;
    }

    UuidDataBlock(byte[] data) {
        super(1792, 20 + data.length);
        this.data = data;
        this.recordLength = 20 + data.length;
    }

    // ----- 覆盖父类方法 -----
    @Override
    final void apply(DataReader reader) {
        ByteReader actualId = new ByteReader(reader.readBytes(16));
        ByteReader.areEqual(actualId, UUID_ID);
        int size = reader.readInt();
        // The 20 covers the 16 identifier bytes plus the length field. For example, a record of
        // length 30 allows at most 10 payload bytes, and a negative size is rejected before any
        // payload is read.
        if (size < 0 || size > recordLength - 20) {
            throw new IllegalStateException("Invalid data length: " + size);
        }
        data = reader.readBytes(size);
    }

    @Override
    final void write(PrimitiveWriter writer) {
        // write dereferences data, so a record built with the (type, length) constructor must go
        // through apply before it is written.
        writer.writeBytes(UUID_ID.toByteArray());
        writer.writeInt(data.length);
        writer.writeBytes(data);
    }

    // ----- 自定义方法 -----
    final byte[] getData() {
        return data;
    }
}
