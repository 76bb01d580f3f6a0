package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Reads the future-record header (FRTHeader, MS-XLSB 2.5.61) the newer binary records start
 * with: four option bits, then, as they say, the cell references (FRTRefs), the cell ranges
 * (FRTSqrefs), the formulas (FRTFormulas) and a relationship id. parse gives the offset just
 * past the header, where the record's own fields begin.
 */
class ArrayParser {

    /**
     * The formulas of the header, each as stored formula bytes (cce, the parsed tokens, cb and the
     * extra data, as in the record); null when the header has none.
     */
    byte[][] data;

    /** The cell ranges of the header's range lists, in record order. */
    private final RegionList ranges = new RegionList();

    /** Reads the header at offset of buffer; returns the offset just past it. */
    int parse(byte[] buffer, int offset) {
        int flags = ByteEncoder.readInt(buffer, offset);
        int pos = offset + 4;
        if ((flags & 0x1) != 0) {
            // FRTRefs: a count, then per reference four option bytes and an RfX
            int count = ByteEncoder.readInt(buffer, pos);
            pos += 4 + count * 20;
        }
        if ((flags & 0x2) != 0) {
            // FRTSqrefs: a count, then per list four option bytes and an UncheckedSqRfX
            int count = ByteEncoder.readInt(buffer, pos);
            pos += 4;
            for (int i = 0; i < count; i++) {
                pos += 4;
                int rects = ByteEncoder.readInt(buffer, pos);
                pos += 4;
                for (int j = 0; j < rects; j++) {
                    int firstRow = ByteEncoder.readInt(buffer, pos);
                    int lastRow = ByteEncoder.readInt(buffer, pos + 4);
                    int firstColumn = ByteEncoder.readInt(buffer, pos + 8);
                    int lastColumn = ByteEncoder.readInt(buffer, pos + 12);
                    this.ranges.add(new CellRange(firstRow, firstColumn, lastRow, lastColumn));
                    pos += 16;
                }
            }
        }
        if ((flags & 0x4) != 0) {
            // FRTFormulas: a count, then per formula cce, the tokens, cb and the extra data
            int count = ByteEncoder.readInt(buffer, pos);
            pos += 4;
            this.data = new byte[count][];
            for (int i = 0; i < count; i++) {
                int cce = ByteEncoder.readInt(buffer, pos);
                int cb = ByteEncoder.readInt(buffer, pos + 4 + cce);
                int length = 8 + cce + cb;
                this.data[i] = new byte[length];
                System.arraycopy(buffer, pos, this.data[i], 0, length);
                pos += length;
            }
        }
        if ((flags & 0x8) != 0) {
            // RelID: a nullable wide string
            int chars = ByteEncoder.readInt(buffer, pos);
            pos += 4 + (chars > 0 ? chars * 2 : 0);
        }
        return pos;
    }

    /** The cell ranges the header lists. */
    RegionList getRanges() {
        return this.ranges;
    }

    /** The cell ranges the header lists, as a new list (for models that keep their ranges in a list). */
    java.util.ArrayList<CellRange> getRangeList() {
        java.util.ArrayList<CellRange> list = new java.util.ArrayList<CellRange>(this.ranges.getCount());
        for (int i = 0; i < this.ranges.getCount(); i++) {
            list.add(this.ranges.getRange(i));
        }
        return list;
    }
}
