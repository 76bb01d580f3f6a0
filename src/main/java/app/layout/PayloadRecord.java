/*
 * Builds a record with sid 680 from a ListEntry2, writing into one byte array region.length, the
 * ranges, the name as text and the encoded region.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PayloadRecord extends BaseRecord {

    PayloadRecord(ListEntry2 source) {
        this.sid = 680;
        Region2 region = source.getHashInfo();
        // E.g. 2 ranges, name "ab" and a 10-byte region give 8 + 32 + 10 + 8 + 4 = 62 bytes.
        this.data = new byte[8 + source.ranges.size() * 16 + BinaryRecordEncoder.measureSize(region) + (source.getName().length() * 2 + 4) + 4];
        byte[] kindBytes = ByteEncoder.toBytes(region.length);
        System.arraycopy(kindBytes, 0, this.data, 0, 4);
        ByteWriter.writeItems(source.ranges, this.data, 4);
        int offset = 8 + source.ranges.size() * 16;
        offset = ByteWriter.writeText(this.data, offset, source.getName()) + 4;
        BinaryRecordEncoder.writeRecord(region, this.data, offset);
    }
}
