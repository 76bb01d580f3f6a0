package app.core;

/**
 * Receives the laid-out lines of a paragraph, in order, with the paragraph's formatting: its
 * line spacing rule, the space kept free left and right of this line and the alignment (0 left,
 * 1 centre, 2 right, 3 justified).
 */
interface PointSink {

    void addStroke(TextMarker line, Transformer lineSpacing, double left, double right, int alignment);
}
