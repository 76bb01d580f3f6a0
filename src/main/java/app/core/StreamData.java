/*
 * Holds a raw byte block read from a CffReader and writes it back unchanged.
 */
package app.core;

final class StreamData {
    private byte[] data;

    private StreamData() {
    }

    public static StreamData read(CffReader reader) {
        StreamData result = new StreamData();
        reader.readSecondByte();
        reader.readSecondByte();
        // The third value read is the byte count. After one more read the stream moves back four
        // bytes, so the copy starts four bytes before where the reads ended.
        short length = reader.readSecondByte();
        reader.readFirstByte();
        reader.getStream().seek(reader.getStream().position() - 4L);
        result.data = reader.readBytes(length);
        return result;
    }

    public final int length() {
        return this.data.length;
    }

    public final void writeTo(OffsetWriter writer) {
        writer.writeBytes(this.data);
    }
}
