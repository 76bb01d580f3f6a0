package app.layout;

/**
 * A position of a window range with the group value assigned to it. A cell whose value was given
 * (at creation or by setValue) is pinned to that value; unpin lets a later pass regroup it.
 */
class OffsetCell {
    /** The position in the range. */
    final int index;
    private int value;
    private boolean pinned;

    OffsetCell(int index) {
        this.index = index;
    }

    OffsetCell(int index, int value) {
        this.index = index;
        this.value = value;
        this.pinned = true;
    }

    int getValue() {
        return this.value;
    }

    void setValue(int value) {
        this.value = value;
        this.pinned = true;
    }

    boolean isPinned() {
        return this.pinned;
    }

    void unpin() {
        this.pinned = false;
    }
}
