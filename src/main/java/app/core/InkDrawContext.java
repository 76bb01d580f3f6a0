package app.core;

/**
 * Places the lines of a text body one below the other: paragraphs are fed line by line (as a
 * {@link PointSink}), with the spacing between them added before and after; finish anchors the
 * result in the body's frame.
 */
interface InkDrawContext extends PointSink {

    /** The width lines of the body are laid out in. */
    double getTransform();

    void addSpacingBefore(double spacing);

    void addSpacingAfter(double spacing);

    /** Anchors the placed lines: 0 top, 1 centre, 2 bottom. */
    void finish(int anchoring);
}
