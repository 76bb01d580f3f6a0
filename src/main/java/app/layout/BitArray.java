/*
 * Holds a fixed number of bits in a BitSet and checks every single-bit read or write, and each end
 * of a range, against the length given at creation, throwing IndexOutOfBoundsException outside it,
 * since a BitSet would grow instead.
 */
package app.layout;

import java.util.BitSet;

/**
 * A fixed number of bits, all clear at the start.
 */
public class BitArray {

    private final BitSet bits;

    /**
     * The bound that indexes are checked against; the BitSet's own size can be larger.
     */
    private final int length;

    private BitArray(int length) {
        this.bits = new BitSet(length);
        this.length = length;
    }

    public static BitArray create(int length) {
        return new BitArray(length);
    }

    public static BitArray fromBooleans(boolean[] values) {
        BitArray a = new BitArray(values.length);
        for (int i = 0; i < values.length; i++) {
            a.bits.set(i, values[i]);
        }
        return a;
    }

    public int size() {
        return length;
    }

    public boolean get(int index) {
        checkIndex(index);
        return bits.get(index);
    }

    public void set(int index, boolean value) {
        checkIndex(index);
        bits.set(index, value);
    }

    /**
     * Sets count bits from start to value.
     */
    public void setRange(int start, int count, boolean value) {
        // A count of zero or less changes nothing and checks nothing; start 3 with count 2 checks
        // bits 3 and 4, then sets them (BitSet's end 5 is exclusive).
        if (count > 0) {
            checkIndex(start);
            checkIndex(start + count - 1);
            bits.set(start, start + count, value);
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("bit " + index + " of " + length);
        }
    }
}
