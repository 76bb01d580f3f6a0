/*
 * Fills a fixed 25-byte record body from one RecordState read from the chunk reader, plus the
 * caller's row and column counts. Bytes 10 and 12 are never written and stay 0.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.HashMap;

class RecordHeaderWriter extends BaseRecord {
    RecordHeaderWriter() {
        this.sid = 0;
    }

    void write(ChunkReader reader, int rowCount, int colCount, HashMap map) {
        this.data = new byte[25];
        RecordState info = reader.read(new RecordState(), 15);
        System.arraycopy(ByteEncoder.toBytes(info.index), 0, this.data, 0, 4);
        // The lookup key is the state's status when bit 7 is set, else 15. A missing entry writes
        // 0, and a non-Integer value would fail the cast.
        Object matched = map.get(info.isBit7Set() ? info.status : 15);
        System.arraycopy(ByteEncoder.toBytes(matched != null ? ((Integer) matched).intValue() : 0), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(info.code), 0, this.data, 8, 2);
        // Packs state bits into one byte: the low nibble's value, then bits 4, 5, 6 and 7 of the
        // state moved to 8, 16, 32 and 64, where bit 6 counts when it is not clear.
        byte flags = info.getLowNibbleValue();
        if (info.isBit4Set()) {
            flags = (byte) (flags | 8);
        }
        if (info.isBit5Set()) {
            flags = (byte) (flags | 16);
        }
        if (!info.isBit6Clear()) {
            flags = (byte) (flags | 32);
        }
        if (info.isBit7Set()) {
            flags = (byte) (flags | 64);
        }
        this.data[11] = flags;
        // Remaining fields are a constant 1 at offset 13, rowCount at 17 and colCount at 21, four
        // bytes each.
        System.arraycopy(ByteEncoder.toBytes(1), 0, this.data, 13, 4);
        System.arraycopy(ByteEncoder.toBytes(rowCount), 0, this.data, 17, 4);
        System.arraycopy(ByteEncoder.toBytes(colCount), 0, this.data, 21, 4);
    }
}
