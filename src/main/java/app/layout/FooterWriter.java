/*
 * Builds an 8-byte record body with sid 169: four bytes encoded from Bytes.fromIconSet of the
 * range start, then four bytes encoded from the range end.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FooterWriter extends BaseRecord {
    FooterWriter() {
        this.sid = 169;
    }

    void writeFields(Range range) {
        this.data = new byte[8];
        byte[] encoded = ByteEncoder.toBytes(Bytes.fromIconSet(range.getStart()));
        System.arraycopy(encoded, 0, this.data, 0, 4);
        encoded = ByteEncoder.toBytes(range.getEnd());
        System.arraycopy(encoded, 0, this.data, 4, 4);
    }
}
