/*
 * Caches successive self-products of the block set by write and combines them, one per set bit of
 * writeAt's width argument, into the output. write must run before writeAt, because writeAt reads
 * the table that write creates.
 */
package app.core;

import java.util.Vector;

public final class PrecomputedMultiplier
    implements ByteWriter2 {

    private Vector table;

    public PrecomputedMultiplier() {
    }

    /**
     * Grows the table up to index minBits; each new entry is a copy of the previous one multiplied
     * by itself, so earlier entries stay unchanged.
     */
    private void fillTable(int minBits) {
        int oldX = this.table.size();
        if (oldX <= minBits) {
            int[] last = (int[])this.table.elementAt(oldX - 1);
            do {
                last = ArrayClear.copy(last);
                GcmUtil.multiply(last, last);
                this.table.addElement(last);
            } while (++oldX <= minBits);
        }
    }

    @Override
    public final void writeAt(long width, byte[] outArray) {
        int[] y = GcmUtil.zeroBlock();

        int bit = 0;
        while (width > 0) {
            if ((width & 1) != 0) {
                fillTable(bit);
                GcmUtil.multiply(y, (int[])this.table.elementAt(bit));
            }
            ++bit;
            width >>>= 1;
        }

        GcmUtil.toBytes(y, outArray);
    }

    @Override
    public final void write(byte[] H) {
        int[] t = GcmUtil.toInts(H);
        if (this.table != null && ArrayClear.areEqual(t, (int[])this.table.elementAt(0))) {
            return;
        }

        this.table = new Vector<>(8);
        this.table.addElement(t);
    }
}
