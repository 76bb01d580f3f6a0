/*
 * Collects at most eight MatchCode entries and serializes them as one flag byte followed by each
 * entry's bytes in the order added. Single-byte entries count as plain values; any other entry
 * sets the flag bit at its position in the list, so insertion order decides which bits are set.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.ArrayUtils;
import app.core.Lists;

final class SprmBuilder {
    private byte flagByte;
    private int flaggedCount;
    private int valueCount;
    private ArrayList<MatchCode> items;

    SprmBuilder() {
        this.flagByte = 0;
        this.flaggedCount = 0;
        this.valueCount = 0;
        this.items = new ArrayList<>();
    }

    private void addValue(MatchCode match) {
        // A ninth entry of either kind throws, since the flag byte has only eight bits.
        if (this.items.size() >= 8)
            throw new IllegalArgumentException();
        this.valueCount++;
        Lists.addAndGetIndex(this.items, match);
    }

    private void addFlagged(MatchCode match) {
        if (this.items.size() >= 8)
            throw new IllegalArgumentException();
        this.flagByte = (byte) (this.flagByte | 1 << this.items.size());
        this.flaggedCount++;
        Lists.addAndGetIndex(this.items, match);
    }

    final byte[] toBytes() {
        // The buffer counts two bytes per flagged entry and one per value, plus the flag byte. For
        // example, one value followed by one flagged entry gives flagByte 2 and a length of 4.
        byte[] bytes = new byte[this.flaggedCount * 2 + this.valueCount + 1];
        int offset = 1;
        bytes[0] = this.flagByte;
        for (MatchCode match : this.items) {
            ArrayUtils.arrayCopyConverting(match.getBytes(), 0, bytes, offset,
                    match.getBytes().length);
            offset += match.getBytes().length;
        }
        return bytes;
    }

    final int size() {
        return this.items.size();
    }

    final void add(MatchCode match) {
        if (match.isSingleByte()) {
            addValue(match);
            return;
        }
        addFlagged(match);
    }
}
