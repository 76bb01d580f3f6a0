/*
 * Builds a record with sid 368 whose data is twelve bytes: an int index, then a double value, each
 * laid out by ByteEncoder.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class BinaryPointEncoder extends BaseRecord {
    BinaryPointEncoder() {
        this.sid = 368;
    }

    // Packs the index (4 bytes) followed by the value (8 bytes).
    void write(int i, double d) {
        this.data = new byte[12];
        byte[] intBytes = ByteEncoder.toBytes(i);
        System.arraycopy(intBytes, 0, this.data, 0, 4);
        byte[] doubleBytes = ByteEncoder.toBytes(d);
        System.arraycopy(doubleBytes, 0, this.data, 4, 8);
    }
}
