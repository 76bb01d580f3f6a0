/*
 * Builds a fixed 32-byte record with id 0x047B. Bytes 4-19 take the first rule's GUID when the
 * builder's row has at least one rule with a GUID. Bytes 20-31 take area, kind and value as
 * four-byte encodings, and bytes 0-3 stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderPacket extends BaseRecord {
    HeaderPacket(ClassBuilder builder) {
        this.sid = 0x047B;
        data = new byte[32];
        ConditionalFormat theRow = builder.getRow();
        if( theRow != null && theRow.getRuleCount() > 0 && theRow.getRule(0).getGuid() != null) {
            System.arraycopy( theRow.getRule(0).getGuid().toByteArray(), 0, data, 4, 16);
        }
        System.arraycopy( ByteEncoder.toBytes( builder.area), 0, data, 20, 4);
        System.arraycopy( ByteEncoder.toBytes( builder.kind), 0, data, 24, 4);
        System.arraycopy( ByteEncoder.toBytes( builder.value), 0, data, 28, 4);
    }
}
