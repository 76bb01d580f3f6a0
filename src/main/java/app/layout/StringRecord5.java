/*
 * Builds a record of type 516 from a row, a column, a further index and a text; data stays unset
 * until fill.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord5 extends BiffRecord {
    StringRecord5() {
        setType(516);
    }

    void fill(int rowIndex, int columnIndex, int extendedIndex, String text) {
        // Empty text gives 9 bytes holding only the three indices; the length slot and byte 8 stay
        // zero.
        if ("".equals(text)) {
            setLength((short) 9);
            data = new byte[getLength()];
            System.arraycopy(ByteEncoder.toBytes(rowIndex), 0, data, 0, 2);
            System.arraycopy(ByteEncoder.toBytes(columnIndex), 0, data, 2, 2);

            System.arraycopy(ByteEncoder.toBytes(extendedIndex), 0, data, 4, 2);
        } else {
            byte[] bytes = ByteWriter.toLatin1Bytes(text);
            setLength((short) (bytes.length + 9));
            data = new byte[getLength()];
            System.arraycopy(ByteEncoder.toBytes(rowIndex), 0, data, 0, 2);
            System.arraycopy(ByteEncoder.toBytes(columnIndex), 0, data, 2, 2);
            System.arraycopy(ByteEncoder.toBytes(extendedIndex), 0, data, 4, 2);
            // Offset 6 takes the character count; byte 8 becomes 1 when the encoding's byte count
            // differs from it.
            System.arraycopy(ByteEncoder.toBytes(text.length()), 0, data, 6, 2);
            if (text.length() != bytes.length) {
                data[8] = (byte) 0x01;
            }

            System.arraycopy(bytes, 0, data, 9, bytes.length);
        }
    }
}
