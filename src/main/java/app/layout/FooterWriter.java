package app.layout;

import d.c.a.jm.a.ByteEncoder;

class FooterWriter extends BaseRecord {
    FooterWriter() {
        this.recordId = 169;
    }

    void writeFields(Range range) {
        // Eight bytes: start, converted by Bytes.S, at offset 0, and end at offset 4.
        this.data = new byte[8];
        byte[] encoded = ByteEncoder.e(Bytes.S(range.getStart()));
        System.arraycopy(encoded, 0, this.data, 0, 4);
        encoded = ByteEncoder.e(range.getEnd());
        System.arraycopy(encoded, 0, this.data, 4, 4);
    }
}
