package app.layout;

/**
 * One column format of a text import (PairList entries): first the format code, second the
 * column it applies to (the file stores the column first).
 */
class Address {
    /** The format code of the column. */
    int first;
    /** The column index. */
    int second;
}
