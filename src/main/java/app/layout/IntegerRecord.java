package app.layout;

import app.text.codec.ByteEncoder;

/**
 * A pivot cache item given by its index in the field's shared items (MS-XLSB BrtPCDIIndex,
 * record 26): the index in 4 bytes. The cache records (ValueWrapperFactory) and the field group
 * keys (ContentWriter) write their Integer values this way.
 */
class IntegerRecord extends BaseRecord {

    IntegerRecord(Object value) {
        this.sid = 26;
        this.data = ByteEncoder.toBytes(((Integer) value).intValue());
    }
}
