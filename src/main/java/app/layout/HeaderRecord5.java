/*
 * Builds a 12-byte record of type 2134; fillHeader writes fixed bytes at 0, 1, 6 and 9, two bytes
 * of value at 4, and a byte at 8 chosen by alternate.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderRecord5 extends BiffRecord {
    HeaderRecord5() {
        setType(2134);
        setLength(12);
        this.data = new byte[12];
    }

    void fillHeader(int value, boolean alternate) {
        byte[] header = this.data;
        header[0] = 86;
        header[1] = 8;
        System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 4, 2);
        byte[] body = this.data;
        body[6] = 2;
        if (alternate) {
            body[8] = -7;
        } else {
            body[8] = -8;
        }
        body[9] = -125;
    }
}
