package app.layout;

/**
 * A sorted index of int keys (rows of a sheet, columns of a row, codes of a list) as the range
 * cursors walk it. Positions run from 0; a search that misses answers -insertionPoint - 1.
 */
interface IndexSource {

    /** The position of key, searching near hint (a position, or negative for none). */
    int search(int key, int hint);

    /** The position of key between the positions from and to (negative: open ends). */
    int findInRange(int key, int from, int to);

    /**
     * The position next to position from, towards the end (backwards false) or the start; from -1
     * gives the first (or last) position.
     */
    int nextIndex(int from, boolean backwards);

    /** The position of the entry with the given key and index within it. */
    int indexAt(int key, int index);
}
