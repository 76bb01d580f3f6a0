/*
 * Single-byte character set that maps each byte into U+F000 to U+F0FF, so byte 0x41 becomes
 * U+F041; decodeText instead decodes through code page 1252.
 */
package app.core;

final class PrivateRangeCodec extends CharacterSet {

    @Override
    public final int getByteCount(int codePoint) {
        // Always one byte per code point.
        return 1;
    }

    @Override
    public final String decode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int value = b & 0xFF;
            sb.append((char) (value + 0xF000));
        }
        return sb.toString();
    }

    @Override
    public final String decodeText(byte[] bytes) {
        return TextEncoding.forCodePage(1252).decodeBytes(bytes);
    }
}
