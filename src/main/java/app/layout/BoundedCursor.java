/*
 * Tracks a low and a high position in an IndexSource, held within fixed lower and upper bounds. A
 * negative bound means no bound, and the source's first or last index from nextIndex(-1, ...) is
 * used instead. seek recomputes both positions, searching from the previous ones, then passes the
 * index at (lower, upper) to the subclass's accept.
 */
package app.layout;

abstract class BoundedCursor implements IndexIterator {

    protected final int upperBound, lowerBound;
    protected IndexSource source;
    protected int lowIndex, highIndex;

    BoundedCursor(IndexSource source, int lower, int ofa, int upper, int ofb) {
        this.source = source;
        lowerBound = lower;
        upperBound = upper;
        lowIndex = (ofa < 0) ? source.nextIndex(-1, false) : ofa;
        highIndex = (ofb < 0) ? source.nextIndex(-1, true) : ofb;
    }

    protected abstract void accept(int idx);

    @Override
    public void seek(int lower, int upper) {

        if (lowerBound < 0) {
            lowIndex = source.nextIndex(-1, false);
        } else {
            lowIndex = source.search(lowerBound, lowIndex);
            if (lowIndex < 0) {
                // A negative search result encodes an insertion point as -point-1, so -4 becomes
                // position 3.
                lowIndex = -lowIndex - 1;
            }
        }

        if (upperBound < 0) {
            highIndex = source.nextIndex(-1, true);
        } else {
            highIndex = source.search(upperBound, highIndex);
            if (highIndex < 0) {
                // At the upper end, the insertion point goes back through nextIndex with true
                // instead of being used directly.
                highIndex = source.nextIndex(-highIndex - 1, true);
            }
        }

        // A negative lower skips accept.
        if (lower > -1) {
            accept(source.indexAt(lower, upper));
        }
    }
}
