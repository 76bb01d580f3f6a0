/*
 * Builds an 8-byte record with sid 1159 that holds the given int in bytes 4 to 7.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class IntRecord
        extends BaseRecord {
    IntRecord(int value) {
        this.sid = 1159;
        this.data = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 4, 4);
    }
}
