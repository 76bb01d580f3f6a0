package app.layout;

/**
 * Walks the positions of a sorted index (the rows of a sheet, the entries of a row, the items of
 * a list) between two bounds, forwards or backwards. next() hands out one position per call; a
 * negative result ends the walk and encodes the position where it stopped as -position - 1.
 */
interface IndexIterator {

    /** The next position, or a negative value once the walk is done. */
    int next();

    /** Starts the walk again from its first position. */
    void reset();

    /** Moves the walk so that next() returns the first position at or after key. */
    void seek(int key);

    /**
     * Takes the bounds again from the source (after it changed) and, for a key of 0 or more,
     * moves the walk to the entry at key and index.
     */
    void seek(int key, int index);
}
