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

    @Override
    int extraHeaderSize() {
        return 4;
    }

    /** A count (32 bits) and 16 bytes per rectangle. */
    @Override
    int memExtraSize(int pos) {
        return 4 + 16 * ByteEncoder.readInt(this.bytes, pos);
    }

    /** Rows, then columns, 32 bits each. */
    @Override
    long readArraySize() {
        int rows = ByteEncoder.readInt(this.bytes, this.extra);
        int columns = ByteEncoder.readInt(this.bytes, this.extra + 4);
        this.extra += 8;
        return ((long) rows << 32) | (columns & 0xFFFFFFFFL);
    }

    /**
     * A tag byte, then: 0 a number (8 bytes), 1 a string (16-bit length, two bytes per
     * character), 2 a boolean (1 byte), 4 an error code (1 byte and 3 unused).
     */
    @Override
    Operand readArrayValue() {
        int tag = this.bytes[this.extra++] & 0xFF;
        switch (tag) {
            case 0: {
                Operand value = new NumberValue2(ByteEncoder.readDouble(this.bytes, this.extra));
                this.extra += 8;
                return value;
            }
            case 1: {
                int length = ByteEncoder.readUInt16(this.bytes, this.extra);
                StringBuilder text = new StringBuilder(length);
                for (int i = 0; i < length; i++) {
                    text.append((char) ByteEncoder.readUInt16(this.bytes, this.extra + 2 + 2 * i));
                }
                this.extra += 2 + 2 * length;
                return new EmptyValue(text.toString());
            }
            case 2:
                return BooleanValue.valueOf(this.bytes[this.extra++] != 0);
            case 4: {
                Operand value = ErrorValue.fromCode(this.bytes[this.extra]);
                this.extra += 4;
                return value;
            }
            default:
                return EmptyValue3.EMPTY;
        }
    }
}
