package app.layout;

import app.text.codec.ByteEncoder;

/**
 * A pivot cache item holding a number (MS-XLSB BrtPCDINumber, record 21): the value as an 8-byte
 * IEEE double (Xnum).
 */
class PivotNumberRecord extends BaseRecord {

    PivotNumberRecord(Object value) {
        this.sid = 21;
        this.data = ByteEncoder.toBytes(((Number) value).doubleValue());
    }
}
