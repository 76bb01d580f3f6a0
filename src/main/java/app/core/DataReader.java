package app.core;

/**
 * Reads numbers from a stream, least significant byte first. The readBytes2/4/8 methods hand
 * back the raw bytes in stream order for readers that assemble them another way.
 */
public class DataReader {
    private final ByteSink2 stream;

    public DataReader(ByteSink2 stream) {
        this.stream = stream;
    }

    /**
     * A reader whose text is in encoding. The numbers read the same either way; the encoding is
     * kept for the text readers built on this one.
     */
    public DataReader(ByteSink2 stream, TextEncoding encoding) {
        this(stream);
        this.encoding = encoding;
    }

    private TextEncoding encoding;

    /** The encoding given at construction, or null. */
    public final TextEncoding getEncoding() {
        return encoding;
    }

    public final ByteSink2 getSource() {
        return stream;
    }

    /** Same as {@link #getSource()}. */
    public final ByteSink2 stream() {
        return stream;
    }

    /** Same as {@link #getSource()}. */
    public final ByteSink2 getInput() {
        return stream;
    }

    /** Same as {@link #getSource()}. */
    public final ByteSink2 getStream() {
        return stream;
    }

    /** True when the position has reached the length. */
    public final boolean isEof() {
        return stream.getPosition() >= stream.getLength();
    }

    private int next() {
        int b = stream.readByte();
        if (b < 0) {
            throw new IllegalStateException("Unable to read beyond the end of the stream.");
        }
        return b;
    }

    public final byte readByte() {
        return (byte) next();
    }

    /** Same as {@link #readByte()}. */
    public final byte readRawByte() {
        return readByte();
    }

    public final int readUnsignedByte() {
        return next();
    }

    public final short readShort() {
        int lo = next();
        return (short) (lo | next() << 8);
    }

    /** Same as {@link #readShort()}. */
    public final short readInt16() {
        return readShort();
    }

    /** An unsigned 16-bit value. */
    /** A 16-bit word; same as {@link #readUShort()}. */
    public final int readWord() {
        return readUShort();
    }

    public final int readUShort() {
        return readShort() & 0xFFFF;
    }

    /** Same as {@link #readUShort()}. */
    public final int readUnsignedShort() {
        return readUShort();
    }

    public final int readInt() {
        int b0 = next();
        int b1 = next();
        int b2 = next();
        return b0 | b1 << 8 | b2 << 16 | next() << 24;
    }

    /** Same as {@link #readInt()}. */
    public final int readInt32() {
        return readInt();
    }

    /** An unsigned 32-bit value. */
    public final long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    public final long readLong() {
        long lo = readInt() & 0xFFFFFFFFL;
        return lo | (long) readInt() << 32;
    }

    public final float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public final double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** Same as {@link #readShort()}. */
    public final short readLittleEndianShort() {
        return readShort();
    }

    /** Same as {@link #readInt()}. */
    public final int readLittleEndianInt() {
        return readInt();
    }

    /** Same as {@link #readInt()}. */
    public final int readDword() {
        return readInt();
    }

    /** A 32-bit value as an int; used where the value is known to be below 2^31. */
    public final int readUInt() {
        return readInt();
    }

    /** Same as {@link #readUnsignedInt()}. */
    public final long readUInt32() {
        return readUnsignedInt();
    }

    /** Same as {@link #readLong()}. */
    public final long readInt64() {
        return readLong();
    }

    /** A 32-bit length or count prefix. */
    public final int readLength() {
        return readInt();
    }

    /** Skips a 32-bit value. */
    public final void skipInt() {
        readInt();
    }

    /** Same as {@link #skipInt()}. */
    public final void skip() {
        skipInt();
    }

    /** Reads one byte as a flag: true unless it is 0. */
    public final boolean readBoolean() {
        return readByte() != 0;
    }

    /** Skips the 4 reserved bytes a record writer leaves open. Same as {@link #skipInt()}. */
    public final void skipPadding() {
        skipInt();
    }

    /** Skips a 4-byte record header (2-byte version, 2-byte size). */
    public final void skipHeader() {
        skip(4);
    }

    /** Skips one 2-byte field. Same as {@link #skipShort()}. */
    public final void skipField() {
        skipShort();
    }

    /** Reads a 2-byte version number, unsigned. */
    public final int readVersion() {
        return readUnsignedShort();
    }

    /** Skips the 4-byte trailer that ends a fixed-size record. */
    public final void skipRemainder() {
        skipInt();
    }

    /**
     * Reads count characters in the reader's encoding (UTF-16LE when none was given): count bytes
     * for a single-byte encoding, else two bytes per character.
     */
    public final String readText(int count) {
        TextEncoding enc = encoding != null ? encoding : TextEncoding.utf16Le();
        return enc.decodeBytes(readBytes(enc.isSingleByte() ? count : count * 2));
    }

    /** Skips count bytes by moving the position. */
    public final void skip(int count) {
        stream.setPosition(stream.getPosition() + count);
    }

    /** The position in the stream. */
    public final long position() {
        return stream.getPosition();
    }

    /** Same as {@link #getSource()}: the stream the reader reads and moves. */
    public final ByteSink2 getReader() {
        return stream;
    }

    /** Same as {@link #getSource()}. */
    public final ByteSink2 getBaseStream() {
        return stream;
    }

    /** Same as {@link #getSource()}; callers move the position through it. */
    public final ByteSink2 getCursor() {
        return stream;
    }

    /** Same as {@link #readBytes(int)}. */
    public final byte[] readByteArray(int count) {
        return readBytes(count);
    }

    /** Skips a 16-bit value. */
    public final void skipShort() {
        readShort();
    }

    /** Up to count bytes; fewer only at the end of the stream. */
    public final byte[] readBytes(int count) {
        return stream.readBytes(count);
    }

    /** Same as {@link #readBytes(int)}. */
    public final byte[] readRawBytes(int count) {
        return readBytes(count);
    }

    /** Same as {@link #readBytes(int)}. */
    public final byte[] readRaw(int count) {
        return readBytes(count);
    }

    /**
     * Reads up to count bytes into buffer at offset.
     *
     * @return the number read; 0 at the end of the stream
     */
    public final int read(byte[] buffer, int offset, int count) {
        return stream.read(buffer, offset, count);
    }

    /** Same as {@link #read(byte[], int, int)}. */
    public final int readInto(byte[] buffer, int offset, int count) {
        return read(buffer, offset, count);
    }

    /** Same as {@link #read(byte[], int, int)}. */
    public final int readRawInto(byte[] buffer, int offset, int count) {
        return read(buffer, offset, count);
    }

    private byte[] readExactly(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) next();
        }
        return bytes;
    }

    /** Two bytes in stream order. */
    public final byte[] readBytes2() {
        return readExactly(2);
    }

    /** Four bytes in stream order. */
    public final byte[] readBytes4() {
        return readExactly(4);
    }

    /** Eight bytes in stream order. */
    public final byte[] readBytes8() {
        return readExactly(8);
    }

    /** Same as {@link #close()}. */
    public final void dispose() {
        close();
    }

    public void close() {
        stream.close();
    }
}
