package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord2 extends ColorDefaults {
    StringRecord2() {
        this.recordType = 371;
    }

    void setCodeAndText(int code, String text) {
        // 4 code bytes, a 4-byte prefix and 2 bytes per char; "ab" needs 12. text must be
        // non-null.
        this.data = new byte[text.length() * 2 + 8];
        byte[] codeBytes = ByteEncoder.toBytes(code);
        System.arraycopy(codeBytes, 0, this.data, 0, 4);
        ByteWriter.writeString(this.data, 4, text);
    }
}
