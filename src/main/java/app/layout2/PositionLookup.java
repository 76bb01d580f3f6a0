package app.layout2;

import app.core.Sequence;

/**
 * A cursor over the positions of a sequence (a PLCF): it starts at the first position that is not
 * below the key it is created with and moves forward one position at a time.
 */
final class PositionLookup {
    private Sequence sequence;
    private int index;

    PositionLookup(Sequence sequence, int key) {
        this.sequence = sequence;
        int count = sequence.getFixedCount();
        while (this.index < count && sequence.getFixedValue(this.index) < key) {
            ++this.index;
        }
    }

    /**
     * The position the cursor is at, or Integer.MAX_VALUE when the sequence has no position at or
     * after the key, so that no position of a text compares equal to it.
     */
    final int getValue() {
        if (this.index >= this.sequence.getFixedCount()) {
            return Integer.MAX_VALUE;
        }
        return this.sequence.getFixedValue(this.index);
    }

    /**
     * The index of the position the cursor is at, which is also the index of the item that starts
     * there.
     */
    final int getIndex() {
        return this.index;
    }

    /**
     * True when the cursor is at the last position or past it, so advance would leave the sequence.
     */
    final boolean hasNext() {
        return this.index + 1 >= this.sequence.getFixedCount();
    }

    /**
     * True when an item of the sequence starts at the position the cursor is at; the last
     * position of a PLCF only closes the last item.
     */
    final boolean startsItem() {
        return this.index < this.sequence.getItemCount();
    }

    final void advance() {
        ++this.index;
    }
}
