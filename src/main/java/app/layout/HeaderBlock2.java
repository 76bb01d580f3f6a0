/*
 * Builds a fixed 12-byte record with sid 558 that holds the builder's area, kind and value as
 * three consecutive four-byte fields.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderBlock2 extends BaseRecord {
    HeaderBlock2(ClassBuilder classBuilder) {
        this.sid = 558;
        this.data = new byte[12];
        System.arraycopy(ByteEncoder.toBytes(classBuilder.area), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(classBuilder.kind), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(classBuilder.value), 0, this.data, 8, 4);
    }
}
