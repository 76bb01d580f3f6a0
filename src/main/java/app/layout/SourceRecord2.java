/*
 * Builds a four-byte record of type 0xfb whose first byte comes from a SourceInfo value, and
 * writeSize later stores a size in bytes 2 and 3.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SourceRecord2 extends BiffRecord {
    private SourceInfo si = null;

    void initRecord() {
        setLength((short) 4);
        data = new byte[getLength()];
        data[0] = si.value;
    }

    SourceRecord2(SourceInfo si_value) {
        // si must be set before initRecord runs, because initRecord reads si.value.
        si = si_value;
        setType(0xfb);
        initRecord();
    }

    void writeSize(short size_value) {
        byte[] temp_b = ByteEncoder.toBytes(size_value);
        System.arraycopy(temp_b, 0, data, 2, 2);
    }
}
