/*
 * Builds a record whose data is a four-byte code followed by a string written by
 * ByteWriter.writeString.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord2 extends BaseRecord {
    StringRecord2() {
        this.sid = 371;
    }

    void setCodeAndText(int code, String text) {
        // Allocates four bytes for the code plus text.length() times two plus 4 for the string,
        // the same per-string allowance as stringByteSize; text must not be null.
        this.data = new byte[text.length() * 2 + 8];
        byte[] codeBytes = ByteEncoder.toBytes(code);
        System.arraycopy(codeBytes, 0, this.data, 0, 4);
        ByteWriter.writeString(this.data, 4, text);
    }
}
