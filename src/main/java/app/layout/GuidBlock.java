package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Wire record 0x00b0 holding the four 4-byte coordinates of a cell range.
 */
class GuidBlock extends BaseRecord {
    GuidBlock(CellRange range) {
        // 176 is 0x00b0. The payload holds left, top, right and bottom at offsets 0, 4, 8 and 12.
        sid = 176;
        data = new byte[16];
        System.arraycopy(ByteEncoder.toBytes(range.firstColumn), 0, data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(range.firstRow), 0, data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(range.lastColumn), 0, data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(range.lastRow), 0, data, 12, 4);
    }
}
