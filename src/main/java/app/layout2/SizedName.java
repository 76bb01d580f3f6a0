/*
 * A byte block paired with a name, read and written in the same order: data length, name length,
 * data bytes, then the name in the given encoding.
 */
package app.layout2;

final class SizedName {
    private byte[] data;
    private String name;

    SizedName(app.core.DataReader reader, int encoding) {
        short length = reader.readInt16();
        short nameLength = reader.readInt16();
        this.data = reader.readBytes(length);
        this.name = CommentReader.readString(reader, nameLength, encoding);
    }

    final void write(app.core.PrimitiveWriter writer, int encoding) {
        writer.writeLittleEndianShort((short) this.data.length);
        // The written name length is one more than the character count, so "abc" writes 4.
        writer.writeLittleEndianShort((short) (this.name.length() + 1));
        writer.writeBytes(this.data);
        StringWriter.writeString(writer, this.name, encoding, false);
    }
}
