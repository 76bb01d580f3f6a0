/*
 * Builds a 6-byte record of type 4121 holding two 2-byte values taken from the ShapeInfo and a
 * flag byte at offset 4.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HandshakeHeader extends BiffRecord {

    HandshakeHeader(ShapeInfo info) {
        setType(4121);
        setLength(6);
        this.data = new byte[6];
        byte[] row = app.text.codec.ByteEncoder.toBytes(info.getFirstValue());
        System.arraycopy(row, 0, this.data, 0, 2);
        row = app.text.codec.ByteEncoder.toBytes(info.getSecondValue());
        System.arraycopy(row, 0, this.data, 2, 2);
        // The flag byte starts at 2. Bit 1 is added for shadow, and bit 2 is cleared when the
        // second flag is unset, so a shadow with the flag unset gives 3 & -3 = 1.
        this.data[4] = 2;
        if (info.isShadow()) {
            this.data[4] = (byte) (this.data[4] | 1);
        }

        if (!info.isSecondFlagSet()) {
            this.data[4] = (byte) (this.data[4] & -3);
        }

    }
}
