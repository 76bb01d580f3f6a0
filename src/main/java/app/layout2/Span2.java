/*
 * Holds an offset and a size along one axis. getEndPosition adds the raw size, while getEndOffset
 * treats a zero size as WrapLayout.quarterLineGap. A span at offset 100 with size 0 therefore ends
 * at 100 by one method and at 100 plus that gap by the other.
 */
package app.layout2;

final class Span2 {
    private int size;

    private int offset;

    Span2(int size, int offset) {
        this.size = size;
        this.offset = offset;
    }

    // A zero size falls back to the default gap.
    private int resolvedSize() {
        int res = this.size == 0 ? app.layout2.WrapLayout.quarterLineGap : this.size;
        return res;
    }

    final int getEndOffset() {
        return this.offset + this.resolvedSize();
    }

    final int getEndPosition() {
        return this.offset + this.size;
    }

    final int getOffset() {
        return this.offset;
    }

    final int getSize() {
        return this.size;
    }

    final void setOffset(int value) {
        this.offset = value;
    }

    final void setSize(int value) {
        this.size = value;
    }
}
