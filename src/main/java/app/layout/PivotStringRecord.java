package app.layout;

import app.text.codec.ByteEncoder;

/**
 * A pivot cache item holding text (MS-XLSB BrtPCDIString, record 24): an XLWideString, the
 * character count in 4 bytes followed by the UTF-16LE characters.
 */
class PivotStringRecord extends BaseRecord {

    PivotStringRecord(Object value) {
        this.sid = 24;
        String text = (String) value;
        this.data = new byte[4 + text.length() * 2];
        System.arraycopy(ByteEncoder.toBytes(text.length()), 0, this.data, 0, 4);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            this.data[4 + i * 2] = (byte) c;
            this.data[5 + i * 2] = (byte) (c >> 8);
        }
    }
}
