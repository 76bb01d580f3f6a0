package app.layout;

/**
 * Something that covers a run of items of a list kept elsewhere (ShapeAnchor: the shapes of a
 * drawing, in draw order) and is told the first and last index of its run once the list is laid
 * out.
 */
interface IndexRangeHolder {

    /** Sets the first (start) and last (end) index of the run. */
    void setIndexRange(int start, int end);
}
