/*
 * Encodes a ReferenceList as record 1102: a 4-byte entry count, then 5 bytes per entry, the 4-byte
 * index followed by a flag byte with bit 0 for flagged and bit 1 for missing. Three entries give 4
 * + 15 = 19 bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SizeHeaderPacket extends BaseRecord {
    SizeHeaderPacket(ReferenceList list) {
        sid = 1102;
        int len = list.getCount();
        data = new byte[(len * 5) + 4];
        System.arraycopy(ByteEncoder.toBytes(len), 0, data, 0, 4);
        int pos = 4;
        for (int i = 0; i < len; i++) {
            CellValueReader cell = list.get(i);
            System.arraycopy(ByteEncoder.toBytes(cell.index), 0, data, pos, 4);
            pos += 4;
            if (cell.isFlagged()) {
                byte[] bArr = data;
                bArr[pos] = (byte) (bArr[pos] | 1);
            }
            if (cell.missing) {
                byte[] bArr2 = data;
                bArr2[pos] = (byte) (bArr2[pos] | 2);
            }
            pos++;
        }
    }
}
