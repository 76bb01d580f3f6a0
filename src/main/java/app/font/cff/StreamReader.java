package app.font.cff;

import app.layout.ByteStream;

/**
 * Reads the little-endian numbers of metafile records from a byte stream: bytes, 16-bit words,
 * 32-bit integers and floats.
 */
public class StreamReader {
    private final ByteStream stream;
    private final byte[] one = new byte[1];

    public StreamReader(ByteStream stream) {
        this.stream = stream;
    }

    public ByteStream getStream() {
        return this.stream;
    }

    /**
     * Past the end of the stream this gives 0.
     */
    public byte readByte() {
        return this.stream.read(this.one, 0, 1) == 1 ? this.one[0] : 0;
    }

    public byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = this.readByte();
        }
        return bytes;
    }

    public short readShort() {
        int low = this.readByte() & 0xFF;
        int high = this.readByte() & 0xFF;
        return (short) ((high << 8) | low);
    }

    /**
     * An unsigned 16-bit word; callers mask it with 0xFFFF to use it as 0 to 65535.
     */
    public short readWord() {
        return this.readShort();
    }

    public short readInt16() {
        return this.readShort();
    }

    public int readInt() {
        int b0 = this.readByte() & 0xFF;
        int b1 = this.readByte() & 0xFF;
        int b2 = this.readByte() & 0xFF;
        int b3 = this.readByte() & 0xFF;
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    public int readInt32() {
        return this.readInt();
    }

    /**
     * A 32-bit value as 0 to 4294967295.
     */
    public long readUInt() {
        return this.readInt() & 0xFFFFFFFFL;
    }

    public long readUInt32() {
        return this.readUInt();
    }

    public long readLong() {
        long low = this.readUInt();
        long high = this.readUInt();
        return (high << 32) | low;
    }

    public float readFloat() {
        return Float.intBitsToFloat(this.readInt());
    }
}
