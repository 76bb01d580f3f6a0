/*
 * Fixed 8-byte record of type 128 whose setters write single bytes at offsets 4 and 6 and two-byte
 * values at offsets 0 and 2.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SheetViewRecord extends BiffRecord {
    SheetViewRecord() {
        this.setType(128);
        this.setLength(8);
        this.data = new byte[8];
    }

    void setFlag6(byte b) {
        this.data[6] = b;
    }

    void setShortAt2(int i) {
        System.arraycopy(ByteEncoder.toBytes(i), 0, this.data, 2, 2);
    }

    void setFlag4(byte b) {
        this.data[4] = b;
    }

    void setShortAt0(int i) {
        System.arraycopy(ByteEncoder.toBytes(i), 0, this.data, 0, 2);
    }
}
