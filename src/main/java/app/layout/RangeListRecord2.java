/*
 * Builds a record of type 4176 that maps positions in a sequence of a given length to style
 * indexes. The tokens are sorted with RangeComparator and walked in order. Each token start and
 * each uncovered gap adds a (position, index) entry, followed by a tail entry and a terminator at
 * size. A result of only two entries returns the single index; any other count is serialized into
 * data and returns -1.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class RangeListRecord2 extends BiffRecord {
    RangeListRecord2() {
        setType(4176);
    }

    /**
     * Sorts the caller's tokens list in place. With size 10, base 0 and one token at 2 of length 3
     * with run index 5, the entries are (0,0), (2,5), (5,0) and (10,0): four entries, an 18-byte
     * record, and -1 returned. With no tokens, only (0,0) and (10,0) remain, so 0 is returned.
     */
    int buildRangeRecord(int size, int base, ArrayList tokens) {
        Collections.sort(tokens, new RangeComparator());
        ArrayList ranges = new ArrayList();
        Collections.sort(tokens, new RangeComparator());
        Iterator it = tokens.iterator();
        int coveredEnd = 0;
        while (it.hasNext()) {
            Token token = (Token) it.next();
            // A token starting inside an earlier one is skipped if fully covered. Otherwise its
            // remainder starts a run at coveredEnd with the base index.
            if (token.getStart() < coveredEnd) {
                if (token.getStart() + token.getLength() <= coveredEnd) {
                    continue;
                }
                RangeEntry range = new RangeEntry();
                range.position = coveredEnd;
                range.index = base;
                ListUtil.add(ranges, range);
            } else {
                if (token.getStart() > coveredEnd) {
                    RangeEntry gapRange = new RangeEntry();
                    gapRange.position = coveredEnd;
                    gapRange.index = base;
                    ListUtil.add(ranges, gapRange);
                }
                RangeEntry tokenRange = new RangeEntry();
                tokenRange.position = token.getStart();
                if (token.run == null) {
                    tokenRange.index = base;
                } else {
                    tokenRange.index = token.getRun().getIndex();
                }
                ListUtil.add(ranges, tokenRange);
            }
            // The next token is measured against the end of the last token that was not skipped.
            coveredEnd = token.getStart() + token.getLength();
        }
        if (coveredEnd < size) {
            RangeEntry tailRange = new RangeEntry();
            tailRange.position = coveredEnd;
            tailRange.index = base;
            ListUtil.add(ranges, tailRange);
        }
        RangeEntry terminator = new RangeEntry();
        terminator.position = size;
        terminator.index = base;
        ListUtil.add(ranges, terminator);
        int entryCount = ranges.size();
        // a single run needs no record; its value is returned directly
        if (entryCount == 2) {
            return ((RangeEntry) ranges.get(0)).index;
        }
        // Layout is a 2-byte entry count, then 4 bytes per entry: a 2-byte position followed by a
        // 2-byte index. Both are narrowed to short, so only their low 16 bits are written.
        setLength((short) (2 + (entryCount * 4)));
        this.data = new byte[getLength()];
        byte[] bytes = ByteEncoder.toBytes((short) entryCount);
        System.arraycopy(bytes, 0, this.data, 0, 2);
        Iterator rangeIter = ranges.iterator();
        int offset = 2;
        while (rangeIter.hasNext()) {
            RangeEntry range = (RangeEntry) rangeIter.next();
            byte[] positionBytes = ByteEncoder.toBytes((short) range.position);
            System.arraycopy(positionBytes, 0, this.data, offset, 2);
            byte[] indexBytes = ByteEncoder.toBytes((short) range.index);
            System.arraycopy(indexBytes, 0, this.data, offset + 2, 2);
            offset += 4;
        }
        return -1;
    }
}
