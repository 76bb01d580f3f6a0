/*
 * Walks a Sequence one position at a time, holding the current position and the value read there.
 * It is exhausted once the position reaches the source's fixed count.
 */
package app.core;

public final class Cursor2 {
    private Sequence source;
    private int index;
    private int value;

    public Cursor2(Sequence source, int index, int value) {
        this.source = source;
        this.index = index;
        this.value = value;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isExhausted() {
        return this.source.getFixedCount() <= this.index;
    }

    /**
     * Moves to the next position and reloads the value from the source at that position, so
     * getValue stays paired with getIndex.
     */
    public final void advance() {
        this.index++;
        this.value = this.source.getFixedValue(this.index);
    }
}
