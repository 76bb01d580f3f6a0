package app.layout;

/**
 * A growable byte buffer written front to back, as the formula and picture record writers build
 * their output: values are little-endian, skip reserves zero bytes that writeAt fills in later
 * (a length or an offset known only at the end).
 */
class ByteSink {
    /** The bytes written; only the first size() of them are used. */
    byte[] buffer;
    private int count;

    ByteSink(int capacity) {
        this.buffer = new byte[Math.max(capacity, 16)];
    }

    /** The number of bytes written. */
    int size() {
        return this.count;
    }

    /** Where the next byte goes (the same as size()). */
    int position() {
        return this.count;
    }

    void writeByte(byte value) {
        this.ensure(this.count + 1);
        this.buffer[this.count++] = value;
    }

    void writeShort(int value) {
        this.ensure(this.count + 2);
        this.buffer[this.count++] = (byte) value;
        this.buffer[this.count++] = (byte) (value >> 8);
    }

    void write(byte[] data, int offset, int length) {
        this.ensure(this.count + length);
        System.arraycopy(data, offset, this.buffer, this.count, length);
        this.count += length;
    }

    /** Reserves length zero bytes at the end. */
    void skip(int length) {
        this.ensure(this.count + length);
        this.count += length;
    }

    /** Overwrites written bytes from position on with length bytes of data from offset. */
    void writeAt(int position, byte[] data, int offset, int length) {
        System.arraycopy(data, offset, this.buffer, position, length);
    }

    /**
     * Writes text as a BIFF8 unicode string: its character count (two bytes when wideLength, else
     * one), an option byte (0 when every character fits one byte, 1 for UTF-16LE) and the
     * characters.
     */
    void writeString(String text, boolean wideLength) {
        int n = text.length();
        if (wideLength) {
            this.writeShort(n);
        } else {
            this.writeByte((byte) n);
        }
        boolean compressed = true;
        for (int i = 0; i < n; i++) {
            if (text.charAt(i) > 0xFF) {
                compressed = false;
                break;
            }
        }
        this.writeByte((byte) (compressed ? 0 : 1));
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (compressed) {
                this.writeByte((byte) c);
            } else {
                this.writeShort(c);
            }
        }
    }

    /** A copy of the bytes written. */
    byte[] toByteArray() {
        byte[] out = new byte[this.count];
        System.arraycopy(this.buffer, 0, out, 0, this.count);
        return out;
    }

    private void ensure(int capacity) {
        if (capacity > this.buffer.length) {
            byte[] grown = new byte[Math.max(capacity, this.buffer.length * 2)];
            System.arraycopy(this.buffer, 0, grown, 0, this.count);
            this.buffer = grown;
        }
    }
}
