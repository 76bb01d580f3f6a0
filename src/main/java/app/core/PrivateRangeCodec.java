package app.core;

final class PrivateRangeCodec extends RangeCodecBase {

    @Override
    public final int getBlockSize(int position) {
        // Always one byte per unit, whatever the position.
        return 1;
    }

    @Override
    public final String toPrivateUseString(byte[] bytes) {
        // Maps each byte 0 to 255 onto U+F000 to U+F0FF; byte 0x41 becomes U+F041.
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
