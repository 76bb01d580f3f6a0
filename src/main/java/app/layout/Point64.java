/*
 * Builds a record with sid 245 that has -1 in its first four bytes, then the resolver data's
 * length and bytes; with null data it is 12 bytes and the last eight stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class Point64
        extends BaseRecord {
    Point64(CellReferenceResolver cellReferenceResolver) {
        this.sid = 245;
        byte[] rev = cellReferenceResolver.data;
        this.data = new byte[rev != null ? 4 + 4 + 4 + rev.length : 12];
        System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, 0, 4);
        if (rev != null) {
            System.arraycopy(ByteEncoder.toBytes(rev.length), 0, this.data, 4, 4);
            System.arraycopy(rev, 0, this.data, 8, rev.length);
        }
    }
}
