/*
 * Holds a list of Interval items and one offset, where the value 0x3fffffff marks the offset as
 * absent. shiftAll moves every item and the offset together, and addOffset keeps the absent mark
 * from being shifted.
 */
package app.layout2;

import java.util.ArrayList;

class OffsetList2 {
    private ArrayList<Interval> items;
    private int offset;

    protected OffsetList2() {
    }

    OffsetList2(ArrayList<Interval> interval, int offset) {
        this.items = interval;
        this.offset = offset;
    }

    /**
     * For example, addOffset(10, 5) gives 15, while addOffset(0x3fffffff, 5) stays 0x3fffffff, so
     * hasOffset keeps returning false.
     */
    protected static int addOffset(int term, int a) {
        if (term == 0x3fffffff) {
            return term;
        }
        return term + a;
    }

    /**
     * With both shifts zero, nothing changes. Otherwise each item is replaced by its
     * shift(nOffset) result, so the list must already be set: the protected constructor leaves it
     * null.
     */
    void shiftAll(int nOffset, int vOffset) {
        if ((nOffset != 0) || (vOffset != 0)) {
            int i = 0;
            while (i < items.size()) {
                items.set(i, items.get(i).shift(nOffset));
                i++;
            }
            offset = addOffset(offset, vOffset);
        }
    }

    final boolean hasOffset() {
        return offset != 0x3fffffff;
    }

    final int getOffset() {
        return offset;
    }

    protected final void setItems(ArrayList<Interval> value) {
        items = value;
    }

    final void setOffset(int offset) {
        this.offset = offset;
    }

    public final ArrayList<Interval> getItems() {
        return items;
    }
}
