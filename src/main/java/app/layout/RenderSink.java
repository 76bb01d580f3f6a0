package app.layout;

/**
 * A text and shape drawing target as the page renderers drive it: text is measured and drawn with
 * a font at a point or inside a viewport, symbols are drawn by character code, shapes are bounded
 * and tested for visibility; the graphics state (a state kind) and the transform are set before
 * the calls that use them, and flush hands on what has been drawn.
 */
interface RenderSink {

    /** The width the sink measures for the font (its character advance), in the sink's units. */
    float widthOf(DrawingFont font);

    /** Draws text (id) with the font at pos and returns the size it took. */
    Size drawText(String id, DrawingFont font, Point pos, PaintState opts);

    /** The size text (id) takes with the font, without drawing it. */
    Size measureText(String id, DrawingFont font);

    /** Draws text (id) with the font inside viewport and returns the size it took. */
    Size drawTextIn(String id, DrawingFont font, Size viewport, PaintState opts);

    /** The bounds of path under the current transform. */
    Rect3 boundsOf(Path2 path);

    /** Selects the graphics state the next calls draw with. */
    void setState(int kind);

    void setTransform(Transform transform);

    /** Draws the symbol ch of the font (id names the run it belongs to) and returns its size. */
    Size drawSymbol(String id, DrawingFont font, int ch, PaintState opts);

    /** Whether any of path falls inside the visible area. */
    boolean isVisible(Path2 path);

    /** Hands on what has been drawn. */
    void flush();
}
