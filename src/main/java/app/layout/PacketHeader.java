package app.layout;

import app.text.codec.ByteEncoder;

// Record 363: four bytes of the value followed by a one-byte flag.
class PacketHeader extends BaseRecord {
    PacketHeader(int value, boolean flag) {
        this.sid = 363;
        this.data = new byte[5];
        // Bytes 0 to 3 take the encoded value in ByteEncoder.toBytes order, and byte 4 is the
        // flag, 1 or 0.
        System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 0, 4);
        if (flag) {
            this.data[4] = 1;
        } else {
            this.data[4] = 0;
        }

    }
}
