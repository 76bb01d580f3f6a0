/*
 * Packs keys[4+keys[0]] through keys[3+keys[2]] into data, four ByteEncoder bytes each, under sid
 * 388.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PackedIntRecord extends BaseRecord {
    PackedIntRecord(int[] keys) {
        this.sid = 388;
        this.data = new byte[((keys[2] - keys[0]) * 4)];
        int idx = 0;
        for (int i = 4 + keys[0]; i < 4 + keys[2]; i++) {
            System.arraycopy(ByteEncoder.toBytes(keys[i]), 0, this.data, idx, 4);
            idx += 4;
        }
    }
}
