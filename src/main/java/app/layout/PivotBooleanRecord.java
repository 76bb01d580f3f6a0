package app.layout;

/**
 * A pivot cache item holding a boolean (MS-XLSB BrtPCDIBoolean, record 22): one byte, 1 for true.
 */
class PivotBooleanRecord extends BaseRecord {

    PivotBooleanRecord(Object value) {
        this.sid = 22;
        this.data = new byte[] { (byte) (((Boolean) value) ? 1 : 0) };
    }
}
