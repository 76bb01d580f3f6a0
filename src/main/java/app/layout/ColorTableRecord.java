/*
 * Builds record 362 from the workbook's extern sheet table: a 4-byte entry count, then 12 bytes
 * for each entry in table order.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ColorTableRecord extends BaseRecord {
    ColorTableRecord(Workbook2 workbook) {
        this.sid = 362;
        int count = workbook.getExternSheetTable().getCount();
        this.data = new byte[(count * 12) + 4];
        System.arraycopy(ByteEncoder.toBytes(count), 0, this.data, 0, 4);
        int i = 4;
        for (int index = 0; index < count; index++) {
            TreeNode2 position = workbook.getExternSheetTable().getEntry(index);
            // Index, row and column land at offsets i, i+4 and i+8, each cut to its low 16 bits;
            // two entries give 28 bytes of data.
            System.arraycopy(ByteEncoder.toBytes((short) (position.index & 65535)), 0, this.data, i, 4);
            System.arraycopy(ByteEncoder.toBytes((short) (position.row & 65535)), 0, this.data, i + 4, 4);
            System.arraycopy(ByteEncoder.toBytes((short) (position.column & 65535)), 0, this.data, i + 8, 4);
            i += 12;
        }
    }
}
