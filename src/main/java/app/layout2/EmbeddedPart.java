/*
 * Holds an embedded OLE part as raw bytes plus presentation content. writeTo emits a type 0x01
 * record, the byte count as a little-endian int, the bytes and then the content. The reading
 * constructor consumes that same sequence after its record has been read.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.DataReader;
import app.core.DecimalMath;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;

final class EmbeddedPart extends OleObject {

    private byte[] data;
    private PresentationObjectReader content;

    EmbeddedPart(DataRecord block, DataReader reader) {
        super();
        this.name = block.getFirst();
        // The declared uint32 length is capped at the bytes left in the stream, so a declared 1000
        // with 600 bytes remaining reads 600.
        int maxReadOffset = (int) (DecimalMath.minInt((int) reader.readUInt32(),
            (int) (reader.getBaseStream().getLength() - reader.getBaseStream().getPosition())) & 0xFFFFFFFFL);
        // Read before the presentation content, which follows these bytes in the stream.
        data = reader.readBytes(maxReadOffset);

        // read embedded pres data
        content = PresentationObjectReader.read(reader);
    }

    EmbeddedPart(String name, StorageDirectory docFile, byte[] data) {
        super();
        this.name = name;

        // create block container and write to stream
        BlockContainer c = new BlockContainer(docFile);
        Buffer2 s = new Buffer2();
        c.writeTo(s);
        this.data = s.toByteArray();
        // Here data is the constructor parameter, not the field, so the choice of content depends
        // on what the caller passed, not on the serialized container.
        content = (data != null) ? new MetafilePictData(data) : new ColumnSpecWriter();
    }

    @Override
    final int getObjectType() {
        return 0x01;
    }

    @Override
    final void writeTo(PrimitiveWriter z) {
        DataRecord block = new DataRecord(0x01, name, "", "");
        block.write(z);

        z.writeLittleEndianInt(data.length);
        z.writeBytes(data);

        // write pres writer
        content.writeTo(z);
    }

    /**
     * Returns the stored array itself, so changes made through it show up in the next writeTo.
     */
    final byte[] getData() {
        return data;
    }

}
