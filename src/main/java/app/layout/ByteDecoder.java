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

    @Override
    int extraHeaderSize() {
        return 0;
    }

    /** A count (16 bits) and 8 bytes per rectangle. */
    @Override
    int memExtraSize(int pos) {
        return 2 + 8 * ByteEncoder.readUInt16(this.bytes, pos);
    }

    /** Columns - 1 in one byte, rows - 1 in 16 bits. */
    @Override
    long readArraySize() {
        int columns = (this.bytes[this.extra] & 0xFF) + 1;
        int rows = ByteEncoder.readUInt16(this.bytes, this.extra + 1) + 1;
        this.extra += 3;
        return ((long) rows << 32) | columns;
    }

    /**
     * A tag byte, then 8 bytes (1 number, 4 boolean, 16 error code, 0 empty) or a string (2: 16-bit
     * length, flags byte, characters).
     */
    @Override
    Operand readArrayValue() {
        int tag = this.bytes[this.extra++] & 0xFF;
        Operand value;
        switch (tag) {
            case 1:
                value = new NumberValue2(ByteEncoder.readDouble(this.bytes, this.extra));
                break;
            case 2: {
                int length = ByteEncoder.readUInt16(this.bytes, this.extra);
                boolean wide = (this.bytes[this.extra + 2] & 1) != 0;
                StringBuilder text = new StringBuilder(length);
                int at = this.extra + 3;
                for (int i = 0; i < length; i++) {
                    if (wide) {
                        text.append((char) ByteEncoder.readUInt16(this.bytes, at));
                        at += 2;
                    } else {
                        text.append((char) (this.bytes[at] & 0xFF));
                        at++;
                    }
                }
                this.extra = at;
                return new EmptyValue(text.toString());
            }
            case 4:
                value = BooleanValue.valueOf(this.bytes[this.extra] != 0);
                break;
            case 16:
                value = ErrorValue.fromCode(this.bytes[this.extra]);
                break;
            default:
                value = EmptyValue3.EMPTY;
                break;
        }
        this.extra += 8;
        return value;
    }
}
