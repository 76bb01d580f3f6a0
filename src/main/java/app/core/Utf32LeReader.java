/*
 * Reads UTF-32LE code points from four bytes, least significant first.
 */
package app.core;

final class Utf32LeReader extends Utf32Base {

    Utf32LeReader() {
    }

    @Override
    public final String getCharsetName() {
        return "UTF-32LE";
    }

    @Override
    public final int readCodePoint(byte[] bytes, int offset) {
        // Example: bytes 41 00 00 00 give 0x41. The bytes at offset to offset+3 must exist, and a
        // top byte of 0x80 or more gives a negative int.
        return (bytes[offset + 3] & 255 & 255) << 24       // 最高字节左移24位
                | (bytes[offset + 2] & 255 & 255) << 16    // 第二个字节左移16位
                | (bytes[offset + 1] & 255 & 255) << 8     // 第三个字节左移8位
                | bytes[offset + 0] & 255 & 255;           // 最低字节
    }
}
