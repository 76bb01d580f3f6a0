package app.layout2;

/**
 * A node that can carry a tracked move: the current and previous link styles of
 * {@link BoundarySource} (keys 15 and 13), and clearAll, which removes both.
 */
interface RangeElement extends BoundarySource {
    void clearAll();
}
