/*
 * Pairs an int index with an IntRect payload, both set in the constructor and only read
 * afterwards.
 */
package app.core;

final class IndexedPair
{
    private int     index;
    private IntRect payload;

    public IndexedPair(final int index, final IntRect payload) {
        this.index = index;
        this.payload = payload;
    }

    public final int getIndex() {
        return this.index;
    }

    public final IntRect getPayload() {
        return this.payload;
    }
}
