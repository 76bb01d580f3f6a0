package app.layout2;

/**
 * A node that carries a move link: the current and the previous link style (the move-from and
 * move-to side of a tracked move).
 */
interface BoundarySource {
    IndexedStyle getCurrent();

    void setCurrent(IndexedStyle value);

    IndexedStyle getPrevious();

    void setPrevious(IndexedStyle value);
}
