/*
 * Each public writer delegates to writeBytes, which stores the lowest byte first and shifts right
 * by eight for each byte: writeInt of 0x01020304 at offset 0 fills bytes 04, 03, 02, 01.
 */
package app.layout;

/**
 * Writes little endian primitive numeric data to a byte array.
 */
final class LittleEndianWriter {

    public static void writeInt(byte[] bb, int off, int value) {
        writeBytes(bb, off, 4, value);
    }

    private static void writeBytes(byte[] bb, int off, int n, long value) {
        // Bytes off to off+n-1 must exist in bb, or an ArrayIndexOutOfBoundsException stops the
        // write part way.
        for (int i = off; i < n + off; i++) {
            bb[i] = (byte) (0xFF & value);
            value >>= 8;
        }
    }

    public static void writeLong(byte[] bb, int off, long value) {
        writeBytes(bb, off, 8, value);
    }

    public static void writeShort(byte[] bb, int off, short value) {
        writeBytes(bb, off, 2, value);
    }
}
