package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The token cursor of the newer binary format: 32-bit rows (up to 1048575), 14-bit columns (up
 * to 16383), strings as a 16-bit length and two bytes per character, array tokens of 15 bytes.
 */
class StreamDecoder extends CodeCursor {

    @Override
    int getRowSize() {
        return 4;
    }

    @Override
    int getMaxRow() {
        return 0xFFFFF;
    }

    @Override
    int getMaxColumn() {
        return 0x3FFF;
    }

    @Override
    boolean isResolved() {
        return false;
    }

    @Override
    int stringBodySize(int pos) {
        return 2 + 2 * ByteEncoder.readUInt16(this.bytes, pos);
    }

    @Override
    String stringAt(int pos) {
        int length = ByteEncoder.readUInt16(this.bytes, pos);
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append((char) ByteEncoder.readUInt16(this.bytes, pos + 2 + 2 * i));
        }
        return text.toString();
    }

    @Override
    int arrayTokenSize() {
        return 15;
    }
}
