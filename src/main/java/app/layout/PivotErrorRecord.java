package app.layout;

/**
 * A pivot cache item holding an error value (MS-XLSB BrtPCDIError, record 23): one byte, the BErr
 * code (0x00 #NULL!, 0x07 #DIV/0!, 0x0F #VALUE!, 0x17 #REF!, 0x1D #NAME?, 0x24 #NUM!, 0x2A #N/A).
 * A value that is no error, nor the text of one, is written as #N/A.
 */
class PivotErrorRecord extends BaseRecord {

    PivotErrorRecord(Object value) {
        this.sid = 23;
        ErrorValue error = value instanceof ErrorValue ? (ErrorValue) value
                : value != null ? ErrorValue.fromString(value.toString()) : null;
        this.data = new byte[] { error != null ? error.getCode() : ErrorValue.NA.getCode() };
    }
}
