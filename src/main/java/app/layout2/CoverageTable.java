/*
 * Reads an index record and builds one CoverageRange per entry. The constructor reads the header
 * to get the table start and entry count, moves to the start, and reads that many offsets. It then
 * positions the reader at each offset before building a range there, passing glyphs and i through
 * unchanged.
 */
package app.layout2;

import java.util.ArrayList;

final class CoverageTable {
    private int startIndex;
    private int count;

    private CoverageRange[] ranges;
    
    CoverageTable(RecordReader r, int glyphs, StyleFlags2[] i) {
        readHeader(r);

        r.getInput().setPosition(startIndex);
        
        int[] offset = readIndices(r, count);
        ranges = new CoverageRange[offset.length];
        
        for (int k = 0; k < offset.length; k++) {
            // The reader moves to each entry's offset before the entry is read.
            r.getInput().setPosition(offset[k]);
            ranges[k] = new CoverageRange(r, glyphs, i);
        }
    }
    
    private void readHeader(RecordReader reader) {
        reader.expectRecordId(1229866072); // "INDX"
        reader.skipBytes(16);
        startIndex = reader.readInt32();
        count = reader.readInt32();

        // A negative count is rejected here; a count of zero leads to an empty ranges array.
        if (count < 0) {
            throw new IllegalStateException("Invalid index record count: " + count);
        }

        reader.skipBytes(28);
    }

    private static int[] readIndices(RecordReader r, int ranges) {
        r.expectRecordId(1229215828); // "IDXT"
        
        ArrayList<Integer> values = new ArrayList<Integer>();
        
        for (int i = 0; i < ranges; i++) {
            // Each offset is masked to unsigned, giving 0..65535, so larger entry offsets cannot
            // be addressed.
            values.add(r.readShort() & 0xFFFF);
        }
        
        int[] offset = new int[values.size()];
        
        for (int i = 0; i < offset.length; i++) {
            offset[i] = values.get(i);
        }
        
        return offset;
    }
    
    final CoverageRange[] getRanges() {
        return ranges;
    }
}
