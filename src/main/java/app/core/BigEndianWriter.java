/*
 * Puts bytes and 16-bit and 32-bit integers onto a ByteSink2, most significant byte first.
 */
package app.core;

/**
 * Writes numbers to a stream most significant byte first.
 */
final class BigEndianWriter {
    private final ByteSink2 stream;

    BigEndianWriter(ByteSink2 stream) {
        this.stream = stream;
    }

    final void writeByte(byte value) {
        stream.writeByte(value);
    }

    final void write(byte[] buffer) {
        stream.write(buffer, 0, buffer.length);
    }

    /** Writes the low 16 bits. */
    final void writeShort(int value) {
        // For 0x12345678 this writes 56 78, because the bits above 16 are dropped.
        stream.write(new byte[] { (byte) (value >>> 8), (byte) value }, 0, 2);
    }

    final void writeInt(int value) {
        // For 0x12345678 this writes 12 34 56 78.
        stream.write(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value }, 0, 4);
    }
}
