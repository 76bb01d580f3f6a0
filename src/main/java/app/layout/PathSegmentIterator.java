package app.layout;

/**
 * Walks the segments of an outline one at a time, in the form PathConverter reads: each segment
 * has a kind (0 move to, 1 line to, 2 quadratic curve to, 3 cubic curve to, 4 close) and puts its
 * points (x, y pairs: one for a move or line, two for a quadratic, three for a cubic, none for a
 * close) into the coordinate array it is given.
 */
interface PathSegmentIterator {

    int SEG_MOVETO = 0;

    int SEG_LINETO = 1;

    int SEG_QUADTO = 2;

    int SEG_CUBICTO = 3;

    int SEG_CLOSE = 4;

    /** Whether every segment has been read. */
    boolean isDone();

    /** The kind of the current segment; its points go into coords (six slots). */
    int currentSegment(double[] coords);

    /** Moves on to the next segment. */
    void next();
}
