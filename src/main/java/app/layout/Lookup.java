package app.layout;

/**
 * One cell entry of a row as the chunk readers hand it out and take it in: its column (the key),
 * its style index and its value. kind says what value holds: 1 double, 2 boolean, 3 byte
 * constant (error code), 4 constant reference (an ExprNode), 5 block reference (a
 * ArrayValue2), 6 integer; 0 for none. Readers fill a Lookup the caller passes in, so one
 * instance is reused across a scan.
 * <p>
 * The part masks the readers and writers take: 1 the column, 2 the style index, 4 the value.
 */
class Lookup {

    /** Column of the cell in its row. */
    short column;

    /** Index of the cell's style in the style pool. */
    int index;

    /** What value holds, see the class comment. */
    int kind;

    Object value;

    /**
     * Set for constant references stored with the wide (upper) marker set; cleared by every read
     * of a value.
     */
    boolean wide;

    Lookup() {
    }

    /**
     * An entry that only names a column, as a search key.
     */
    Lookup(int column) {
        this.column = (short) column;
    }

    /**
     * Copies every part of other into this entry.
     */
    void copyFrom(Lookup other) {
        this.column = other.column;
        this.index = other.index;
        this.kind = other.kind;
        this.value = other.value;
        this.wide = other.wide;
    }

    /**
     * Copies the parts of other named by mask (1 column, 2 style index, 4 value).
     */
    void copyPartial(Lookup other, int mask) {
        if ((mask & 1) != 0) {
            this.column = other.column;
        }
        if ((mask & 2) != 0) {
            this.index = other.index;
        }
        if ((mask & 4) != 0) {
            this.kind = other.kind;
            this.value = other.value;
            this.wide = other.wide;
        }
    }
}
