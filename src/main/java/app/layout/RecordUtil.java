package app.layout;

import app.text.codec.ByteEncoder;

import java.util.List;

/** Helpers of the revision log record writers. */
final class RecordUtil {

    private RecordUtil() {
    }

    /**
     * Writes the count of refs (4 bytes) and then each range as a 16-byte RfX (first row, last
     * row, first column, last column) at offset; a null list writes a count of 0. Returns the
     * offset after the last range.
     */
    static int writeRefs(List refs, byte[] data, int offset) {
        int count = refs == null ? 0 : refs.size();
        ByteEncoder.writeInt(data, offset, count);
        offset += 4;
        for (int i = 0; i < count; i++) {
            ByteWriter.writeRange((CellRange) refs.get(i), data, offset);
            offset += 16;
        }
        return offset;
    }
}
