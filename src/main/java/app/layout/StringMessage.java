/*
 * Builds record type 442 holding one string: two bytes taken from the character count, one flag
 * byte, then the Latin-1 bytes of the text.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringMessage extends BiffRecord {
    StringMessage() {
        this.setType(442);
    }

    void setText(String text) {
        byte[] bytes = ByteWriter.toLatin1Bytes(text);
        // The length is the byte count plus the 3 leading bytes, so "abc" gives 6; null bytes
        // leave a 3-byte all-zero body.
        this.setLength((short)((bytes == null ? 0 : bytes.length) + 3));
        this.data = new byte[this.getLength()];
        if (bytes != null) {
            System.arraycopy(ByteEncoder.toBytes(text.length()), 0, this.data, 0, 2);
            // The flag byte becomes 1 only when the byte count differs from the character count.
            if (bytes.length != text.length()) {
                this.data[2] = 1;
            }

            System.arraycopy(bytes, 0, this.data, 3, this.getLength() - 3);
        }
    }
}
