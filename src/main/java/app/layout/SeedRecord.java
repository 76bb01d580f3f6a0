/*
 * Builds an 8-byte record with sid 394 that writes the list's count twice, at offsets 0 and 4.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SeedRecord extends BaseRecord {
    SeedRecord(EntryList2 list) {
        this.sid = 394;
        this.data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(list.getCount()), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(list.getCount()), 0, this.data, 4, 4);
    }
}
