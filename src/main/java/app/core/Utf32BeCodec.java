/*
 * Decodes one code point from four big-endian bytes.
 */
package app.core;

final class Utf32BeCodec extends Utf32Base {
    @Override
    public final String getCharsetName() {
        return "UTF-32BE";
    }

    /**
     * Reads data[base] to data[base+3], with the first byte most significant. For example, bytes
     * 00 01 F6 00 give 0x1F600.
     */
    @Override
    public final int readCodePoint(byte[] data, int base) {
        int b0 = data[base + 0] & 0xFF;
        int b1 = data[base + 1] & 0xFF;
        int b2 = data[base + 2] & 0xFF;
        int b3 = data[base + 3] & 0xFF;

        int cp = (b0 << 24) |
                (b1 << 16) |
                (b2 << 8) |
                (b3);
        return cp;
    }
}
