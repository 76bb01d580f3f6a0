package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The token cursor of the older binary format: 16-bit rows (up to 65535), 8-bit columns (up to
 * 255), strings as an 8-bit length, a flags byte (bit 0: two bytes per character) and the
 * characters, array tokens of 8 bytes.
 */
class ByteDecoder extends CodeCursor {

    @Override
    int getRowSize() {
        return 2;
    }

    @Override
    int getMaxRow() {
        return 0xFFFF;
    }

    @Override
    int getMaxColumn() {
        return 0xFF;
    }

    @Override
    boolean isResolved() {
        return true;
    }

    @Override
    int stringBodySize(int pos) {
        int length = this.bytes[pos] & 0xFF;
        boolean wide = (this.bytes[pos + 1] & 1) != 0;
        return 2 + (wide ? 2 * length : length);
    }

    @Override
    String stringAt(int pos) {
        int length = this.bytes[pos] & 0xFF;
        boolean wide = (this.bytes[pos + 1] & 1) != 0;
        StringBuilder text = new StringBuilder(length);
        int at = pos + 2;
        for (int i = 0; i < length; i++) {
            if (wide) {
                text.append((char) ByteEncoder.readUInt16(this.bytes, at));
                at += 2;
            } else {
                text.append((char) (this.bytes[at] & 0xFF));
                at++;
            }
        }
        return text.toString();
    }

    @Override
    int arrayTokenSize() {
        return 8;
    }
}
