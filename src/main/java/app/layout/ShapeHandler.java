package app.layout;

/**
 * A text effect a render target hands the drawing of one run of text to (ShapeRenderer3): it
 * measures the run's outline and paints it, in place of the target's plain text drawing.
 */
interface ShapeHandler {
    /**
     * Measures contents as drawn with this effect: the run's font (owner, font and glyph ids, the
     * em size in size) and paint state; bounds[0] and advance[0] receive the extent. False when the
     * run cannot be measured.
     */
    boolean computeBounds(Canvas2 canvas, RenderTarget owner, int fontId, int glyphId, String contents, Point size,
            PaintState paintState, float[] bounds, float[] advance);

    /** Paints contents with this effect; false when nothing could be drawn. */
    boolean drawFill(Canvas2 canvas, RenderTarget target, int fontId, int glyphId, String contents, Point size,
            PaintState paintState);
}
