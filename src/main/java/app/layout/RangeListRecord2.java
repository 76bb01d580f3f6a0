package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Record type 4176.
 */
class RangeListRecord2 extends BiffRecord {
    RangeListRecord2() {
        setType(4176);
    }

    /**
     * Builds runs of (start position, style index) covering 0..size. Gaps and tokens without a
     * style get base, and a final entry at size ends the list. Tokens are sorted in place, so the
     * caller's list is reordered.
     */
    int buildRangeRecord(int size, int base, ArrayList tokens) {
        Collections.sort(tokens, new RangeComparator());
        ArrayList ranges = new ArrayList();
        Collections.sort(tokens, new RangeComparator());
        Iterator it = tokens.iterator();
        int i = 0;
        while (it.hasNext()) {
            Token token = (Token) it.next();
            // A token starting inside an earlier one is skipped if fully covered. Otherwise its
            // remainder starts a run at i with the base index.
            if (token.getStart() < i) {
                if (token.getStart() + token.getLength() <= i) {
                    continue;
                }
                RangeEntry range = new RangeEntry();
                range.position = i;
                range.index = base;
                ListUtil.add(ranges, range);
            } else {
                if (token.getStart() > i) {
                    RangeEntry range2 = new RangeEntry();
                    range2.position = i;
                    range2.index = base;
                    ListUtil.add(ranges, range2);
                }
                RangeEntry range3 = new RangeEntry();
                range3.position = token.getStart();
                if (token.run == null) {
                    range3.index = base;
                } else {
                    range3.index = token.getRun().getIndex();
                }
                ListUtil.add(ranges, range3);
            }
            i = token.getStart() + token.getLength();
        }
        if (i < size) {
            RangeEntry range4 = new RangeEntry();
            range4.position = i;
            range4.index = base;
            ListUtil.add(ranges, range4);
        }
        // Terminator: size 10, base 0 and one token 3..5 with style 5 give (0,0), (3,5), (5,0),
        // (10,0).
        RangeEntry range5 = new RangeEntry();
        range5.position = size;
        range5.index = base;
        ListUtil.add(ranges, range5);
        int size2 = ranges.size();
        // a single run needs no record; its value is returned directly
        if (size2 == 2) {
            return ((RangeEntry) ranges.get(0)).index;
        }
        // A 2-byte count plus 4 bytes per entry, so four entries give 18 bytes. Positions and
        // indexes are cut to 16 bits. Returns -1 when data holds the record.
        setLength((short) (2 + (size2 * 4)));
        this.data = new byte[getLength()];
        byte[] bytes = ByteEncoder.toBytes((short) size2);
        System.arraycopy(bytes, 0, this.data, 0, 2);
        Iterator it2 = ranges.iterator();
        int i2 = 2;
        while (it2.hasNext()) {
            RangeEntry range6 = (RangeEntry) it2.next();
            byte[] bytes2 = ByteEncoder.toBytes((short) range6.position);
            System.arraycopy(bytes2, 0, this.data, i2, 2);
            byte[] bytes3 = ByteEncoder.toBytes((short) range6.index);
            System.arraycopy(bytes3, 0, this.data, i2 + 2, 2);
            i2 += 4;
        }
        return -1;
    }
}
