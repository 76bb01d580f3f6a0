package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Wire record 0x1014 with a 20-byte payload: a flag byte at offset 16 and
 * a 2-byte value at offset 18.
 */
class ExtHeaderBlock extends BiffRecord {
    ExtHeaderBlock() {
        setType(0x1014);
        setLength(20);
        data = new byte[20];
    }

    void markLongFormat() {
        data[16] = (byte)1;
    }

    void writeValue(int row) {
        // Only the first two bytes of the encoded int go to offset 18.
        System.arraycopy(ByteEncoder.toBytes(row), 0, data, 18, 2);
    }
}
