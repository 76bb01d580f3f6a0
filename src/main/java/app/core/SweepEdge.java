package app.core;

/**
 * One edge of a contour in the scanline triangulator. Contours are rings linked through next and
 * prev; the edges the sweep line crosses are linked through aetNext and aetPrev, and sortedNext
 * orders them for the current scanline. bottom is the end with the larger y.
 */
final class SweepEdge {
    /** The contour point this edge starts at. */
    private LongPoint current = new LongPoint();

    LongPoint bottom = new LongPoint();
    LongPoint top = new LongPoint();
    /** top minus bottom. */
    LongPoint delta = new LongPoint();
    /** dx/dy, or -3.4e+38 for a horizontal edge. */
    double slope;

    SweepEdge next;
    SweepEdge prev;
    SweepEdge aetNext;
    SweepEdge aetPrev;
    SweepEdge sortedNext;

    /** 0 on the left of its bound, 1 on the right. */
    int side;
    int winding;
    int balance;
    int weightA;
    int weightB;
    /** -1 unassigned, -2 skipped. */
    int state;

    LongPoint currentPoint() {
        return current;
    }

    void setPoint(LongPoint point) {
        this.current = point;
    }
}
