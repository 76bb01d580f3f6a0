/*
 * Writes a record prefix into bytes: a two-byte marker, a four-byte column when ln is set, then
 * the four-byte index mapped to the cell's key.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.HashMap;

class HeaderWriter4 extends BaseRecord {

    static int writeHeader(byte[] bytes, boolean ln, Cell cell, HashMap indexMap) {
        int offset = 2;
        if (ln) {
            bytes[0] = 1;
            bytes[1] = 8;
            System.arraycopy(ByteEncoder.toBytes(cell.getColumn()), 0, bytes, 2, 4);
            offset = 6;
        } else {
            bytes[0] = 12;
            bytes[1] = 4;
        }

        System.arraycopy(ByteEncoder.toBytes((Integer) indexMap.get(cell.getKey())), 0, bytes, offset, 4);
        // The returned next free offset is 10 when ln is set (2 + 4 + 4) and 6 otherwise (2 + 4).
        offset += 4;
        return offset;
    }
}
