package app.layout;

import app.text.codec.ByteEncoder;

class IntRecord
        extends BaseRecord {
    IntRecord(int value) {
        this.recordType = 1159;
        // The first four bytes stay zero; the value fills bytes 4 to 7.
        this.bytes = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(value), 0, this.bytes, 4, 4);
    }
}
