/*
 * Writes primitive values to a ByteSink2 in little-endian order, staging fixed-size values in a
 * reusable scratch array before one stream write. Text goes through a TextEncoding that defaults
 * to UTF-16LE, and flush, finish, close and seeking pass straight to the stream.
 */
package app.core;

public class PrimitiveWriter {

    private TextEncoding encoding = TextEncoding.utf16Le();
    private ByteSink2 stream;
    /**
     * Scratch space reused by each fixed-size write; at most four of its bytes are used.
     */
    private byte[] buffer;

    public PrimitiveWriter(ByteSink2 stream) {
        this.stream = stream;
        buffer = new byte[16];
    }

    public PrimitiveWriter(ByteSink2 stream, TextEncoding encoding) {
        this(stream);
        this.encoding = encoding;
    }

    public final void flush() {
        stream.flush();
    }

    public final void finish() {
        stream.finish();
    }

    public final void close() {
        stream.close();
    }

    /**
     * true is stored as 1 and false as 0, in a single byte.
     */
    public final void writeBoolean(boolean field) {
        this.buffer[0] = (byte) (field ? 1 : 0);
        stream.write(this.buffer, 0, 1);
    }

    public final void writeByte(byte field) {
        this.buffer[0] = field;
        stream.write(this.buffer, 0, 1);
    }

    public final void writeBytes(byte[] buf) {
        stream.write(buf, 0, buf.length);
    }

    public final void writeDouble(double field) {
        writeLong(Double.doubleToLongBits(field));
    }

    public final void writeFloat(float field) {
        writeLittleEndianInt(Float.floatToIntBits(field));
    }

    public final void writeShort(short field) {
        writeLittleEndianShort(field);
    }

    public final void writeLittleEndianShort(short field) {
        this.buffer[0] = (byte) field;
        this.buffer[1] = (byte) (field >>> 8);
        stream.write(this.buffer, 0, 2);
    }

    /**
     * Low 32 bits first, then high, giving eight little-endian bytes; writeDouble relies on this
     * for the bit pattern of the double.
     */
    public final void writeLong(long field) {
        writeLittleEndianInt((int) field);
        writeLittleEndianInt((int) (field >>> 32));
    }

    public final void writeBytesRange(byte[] bytes, int offset, int length) {
        stream.write(bytes, offset, length);
    }

    /**
     * An empty array writes nothing and skips the encoder; otherwise the encoded bytes go out in
     * one call.
     */
    public final void writeChars(char[] chars) {
        if (chars.length == 0) return;

        byte[] bytes = encoding.encodeChars(chars);
        writeBytes(bytes);
    }

    /**
     * Leaves room for a field written later: moves the stream by offset bytes from origin (1 =
     * the current position), as ByteSink2.seek does; returns the new position.
     */
    public final long computeChecksum(int offset, int length) {
        return stream.seek(offset, length);
    }

    /** Same as {@link #computeChecksum(int, int)}. */
    public final long writePlaceholder(int offset, int origin) {
        return computeChecksum(offset, origin);
    }

    public final void writeInt(int field) {
        writeLittleEndianInt(field);
    }

    /**
     * Example: 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
     */
    public final void writeLittleEndianInt(int field) {
        buffer[0] = (byte) field;
        buffer[1] = (byte) (field >>> 8);
        buffer[2] = (byte) (field >>> 16);
        buffer[3] = (byte) (field >>> 24);
        stream.write(buffer, 0, 4);
    }

    public final ByteSink2 getStream() {
        return stream;
    }
}
