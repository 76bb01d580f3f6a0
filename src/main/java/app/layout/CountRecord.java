/*
 * Builds an eight-byte record with sid 392 that stores the page break count twice, once at offset
 * 0 and again at offset 4, each as four ByteEncoder bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CountRecord extends BaseRecord {
    CountRecord(PageBreaks pageBreaks) {
        this.sid = 392;
        this.data = new byte[8];
        byte[] bytes = ByteEncoder.toBytes(pageBreaks.getCount());
        System.arraycopy(bytes, 0, this.data, 0, 4);
        bytes = ByteEncoder.toBytes(pageBreaks.getCount());
        System.arraycopy(bytes, 0, this.data, 4, 4);
    }
}
