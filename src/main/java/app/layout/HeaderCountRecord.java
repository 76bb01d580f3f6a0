package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The begin record of a pivot table's newer (x14) conditional formats (BrtBeginSXCondFmts14,
 * 1149): a blank future-record header (4 zero bytes) and the number of formats that follow.
 */
class HeaderCountRecord extends BaseRecord {
    HeaderCountRecord(int count) {
        this.sid = 1149;
        this.data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(count), 0, this.data, 4, 4);
    }
}
