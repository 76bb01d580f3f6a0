package app.layout;

/**
 * Pairs an index with its column range.
 */
class Slot2 {
    /**
     * The index is 0 until set.
     */
    int index;
    ColumnRange owner;

    /** Creates a new class instance. */
    Slot2(ColumnRange prop) {
        owner = prop;
    }
}
