package app.layout;

import java.nio.charset.StandardCharsets;

/**
 * Reads protocol-buffer encoded records (as the archive segments of a chart document store
 * them): each field starts with a varint tag, field number in the high bits and wire type in the
 * low three (0 varint, 1 fixed 64-bit, 2 length-delimited, 5 fixed 32-bit). A message is
 * length-prefixed; begin() reads the length and nextHeader() reports field 0 once the message
 * (or the data) ends, returning to the enclosing message.
 */
class TokenReader {

    private final byte[] data;

    /** The shared image pool of the document the data belongs to (may be null). */
    final Object pool;

    private int position;

    /** Ends of the messages being read, innermost last. */
    private int[] limits = new int[8];

    private int depth;

    TokenReader(byte[] data, Object pool) {
        this.data = data;
        this.pool = pool;
    }

    private int limit() {
        return this.depth == 0 ? this.data.length : this.limits[this.depth - 1];
    }

    /** True when the current message (or the data) has no more bytes. */
    boolean isAtEnd() {
        return this.position >= limit();
    }

    /**
     * Starts a length-prefixed message: reads its length and reads within it until nextHeader
     * reports its end.
     */
    void begin() {
        int length = readVarint();
        if (this.depth == this.limits.length) {
            int[] grown = new int[this.limits.length * 2];
            System.arraycopy(this.limits, 0, grown, 0, this.limits.length);
            this.limits = grown;
        }
        // the end is taken within the enclosing message, before the new one is entered
        int end = Math.min(this.position + length, limit());
        this.limits[this.depth++] = end;
    }

    /**
     * The next field's number and wire type; field 0 when the current message ends, which also
     * leaves it (the position moves to its end).
     */
    RecordHeader2 nextHeader() {
        if (isAtEnd()) {
            if (this.depth > 0) {
                this.position = this.limits[--this.depth];
            }
            return new RecordHeader2(0, 0);
        }
        int tag = readVarint();
        return new RecordHeader2(tag >>> 3, tag & 7);
    }

    /** Skips one field value of the given wire type. */
    void skip(int wireType) {
        switch (wireType) {
            case 0:
                readLong();
                break;
            case 1:
                this.position += 8;
                break;
            case 2:
                this.position += readVarint();
                break;
            case 5:
                this.position += 4;
                break;
            default:
                throw new FormatException(6, "Unsupported wire type " + wireType);
        }
    }

    /** A varint, as 32 bits. */
    int readVarint() {
        return (int) readLong();
    }

    /** A varint of up to 64 bits. */
    long readLong() {
        long result = 0;
        int shift = 0;
        while (this.position < this.data.length && shift < 64) {
            int b = this.data[this.position++] & 0xFF;
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        return result;
    }

    int readInt() {
        return (int) readLong();
    }

    /** A zigzag-encoded signed varint. */
    int readSignedInt() {
        int n = readVarint();
        return (n >>> 1) ^ -(n & 1);
    }

    int readEnum() {
        return readVarint();
    }

    boolean readBool() {
        return readLong() != 0;
    }

    /** A little-endian IEEE double (wire type 1). */
    double readDouble() {
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            bits |= (long) (this.data[this.position + i] & 0xFF) << (8 * i);
        }
        this.position += 8;
        return Double.longBitsToDouble(bits);
    }

    /** A length-delimited UTF-8 string. */
    String readString() {
        int length = readVarint();
        String s = new String(this.data, this.position, length, StandardCharsets.UTF_8);
        this.position += length;
        return s;
    }

    /** A length-delimited byte string. */
    byte[] readBytes() {
        return readBytes(readVarint());
    }

    /** The next count raw bytes. */
    byte[] readBytes(int count) {
        byte[] result = new byte[count];
        System.arraycopy(this.data, this.position, result, 0, count);
        this.position += count;
        return result;
    }
}
