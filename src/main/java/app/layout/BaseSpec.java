package app.layout;

/**
 * A forward cursor over the entries of a cell source (the matches of a filter, the rows of a pivot
 * area). Unlike java.util.Iterator, hasNext() is the step: it moves to the next entry and tells
 * whether there is one, and next() returns that entry without moving. So each next() follows a
 * hasNext() that returned true, and hasNext() is called once per entry.
 */
abstract class BaseSpec {

    /** Moves to the next entry; false once the entries are used up. */
    public abstract boolean hasNext();

    /** The entry hasNext() moved to. */
    public abstract Object next();
}
