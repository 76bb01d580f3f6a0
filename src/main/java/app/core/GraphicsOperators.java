/*
 * Tracks a current graphics state and writes an operator to the content stream only when the
 * requested value differs from the tracked one, then records the new value for later comparisons.
 * reset must run before any other call, since the state starts out null. saveState writes q and
 * pushes a copy, and restoreState writes Q and pops it, so the two must be paired. Transparency is
 * set through graphics-state resources registered in the page resources and applied to the state
 * after their gs operator is written.
 */
package app.core;

/**
 * Writes content-stream graphics operators, skipping those that would not
 * change the current graphics state, and keeps the q/Q state stack.
 */
final class GraphicsOperators
{
    private GraphicsState state;
    /**
     * Holds the copies pushed by saveState. Anything changed after q is discarded when Q pops the
     * earlier copy back.
     */
    private ReverseStack<GraphicsState> stateStack = new ReverseStack<GraphicsState>();

    /** Emits the graphics-state resource for the given stroke and fill scale. */
    private void emitScale(float s, float z, PdfStreamObject2 stream, PageResources resources)
    {
        emitExtGState(resources.addColorSpace(s, z), stream);
    }

    /** Changes only the stroke or the fill scale, keeping the other one. */
    private void emitAlpha(float alpha, boolean stroke, PdfStreamObject2 stream, PageResources resources)
    {
        // Setting a stroke alpha of 0.5 while the other scale is 1 emits emitScale(0.5, 1).
        emitScale(stroke ? alpha : state.getScaleX(),
                stroke ? state.getScaleY() : alpha, stream, resources);
    }

    /** Writes the gs operator and applies the resource to the current state. */
    private void emitExtGState(GraphicsStateResource gs, PdfStreamObject2 stream)
    {
        stream.writeNameValue("{0} gs", gs.getDescription());
        // The resource is applied after gs is written, so the tracked state matches what the
        // stream has set.
        gs.apply(state);
    }

    private boolean needsTransparencyGroup()
    {
        // True when either scale is below 1 or a font resource is set. emitDefaultAlpha and
        // setColor use it to decide whether a reset to 1 must be written.
        return state.getScaleX() < 1.0f || state.getScaleY() < 1.0f || state.getFontResource() != null;
    }

    boolean isLineWidth(float width)
    {
        return MathUtil.floatEquals(width, state.getTextLeading());
    }

    Rectangle transformRect(Rectangle r)
    {
        // The x value sits in the low 32 bits as float bits, and y is read with unpackY.
        long[] pts = {PackedPoint.pack(r.getLeft(), r.getBottom()), PackedPoint.pack(r.getRight(), r.getTop())};
        state.getTransformMatrix().mapPackedPoints(pts);
        // min and abs keep the result upright when the matrix flips an axis. For corners (0,0) and
        // (10,5) under an x-scale of -1, the result has left -10, bottom 0, width 10 and height 5.
        return new Rectangle(Math.min(Float.intBitsToFloat((int) pts[0]), Float.intBitsToFloat((int) pts[1])),
                Math.min(PackedPoint.unpackY(pts[0]), PackedPoint.unpackY(pts[1])),
                Math.abs(Float.intBitsToFloat((int) pts[0]) - Float.intBitsToFloat((int) pts[1])),
                Math.abs(PackedPoint.unpackY(pts[0]) - PackedPoint.unpackY(pts[1])));
    }

    boolean isSameRenderMode(int dir)
    {
        return dir == state.getRenderMode();
    }

    void setLineJoin(int dir, PdfStreamObject2 stream)
    {
        if (dir == state.getWordSpacing())
            return;
        state.setWordSpacing(dir);
        stream.writeNameValue("{0} j", IntFormat.intToString(dir));
    }

    boolean isSameColor(Color2 color, boolean stroke)
    {
        ColorSpace select = ColorSpace.select(color);
        // Both the chosen color space and the color values must match.
        return state.getColor(stroke) == select
                && Color2.sameColor(state.getColorSpace(stroke), color);
    }

    void setMiterLimit(float limit, PdfStreamObject2 stream)
    {
        if (MathUtil.floatEquals(limit, state.getMiterLimit()))
            return;
        state.setMiterLimit(limit);
        stream.writeNameValue("{0} M", PdfWriter.formatNumber(limit));
    }

    void setLineCap(int dir, PdfStreamObject2 stream)
    {
        if (dir == state.getCharSpacing())
            return;
        state.setCharSpacing(dir);
        stream.writeNameValue("{0} J", IntFormat.intToString(dir));
    }

    void restoreState(PdfStreamObject2 stream)
    {
        stream.writeName("Q");
        // The pop needs an earlier saveState, so a Q without a matching q breaks the stack.
        state = stateStack.pop();
    }

    void setLineWidth(float width, PdfStreamObject2 stream)
    {
        if (isLineWidth(width))
            return;
        state.setTextLeading(width);
        stream.writeNameValue("{0} w", PdfWriter.formatNumber(width));
    }

    void setRenderMode(int dir, PdfStreamObject2 stream)
    {
        if (isSameRenderMode(dir))
            return;
        state.setRenderMode(dir);
        stream.writeNameValue("{0} Tr", IntFormat.intToString(dir));
    }

    void saveState(PdfStreamObject2 stream)
    {
        stream.writeName("q");
        // The stack gets a copy, so later setters do not change the saved state.
        stateStack.push(state.copy());
    }

    /** Resets the stroke and fill scale to 1 when it was changed before. */
    void emitDefaultAlpha(PdfStreamObject2 stream, PageResources resources)
    {
        // Skips the gs entirely when both scales are already 1 and no font resource is set.
        if (!needsTransparencyGroup())
            return;
        emitScale(1.0f, 1.0f, stream, resources);
    }

    public void drawObject(ShadingPattern2 object, PdfStreamObject2 stream, PageResources resources)
    {
        emitExtGState(resources.addGState(object), stream);
    }

    void setFont(PdfFont font, float size, PdfStreamObject2 stream)
    {
        // The same font object at a tolerantly equal size writes nothing.
        if (isSameFont(font, size))
            return;
        state.setClipPath(font);
        state.setLineWidth(size);
        stream.writeTriple("{0} {1} Tf", font.getDescription(), PdfWriter.formatNumber(size));
    }

    void concatMatrix(FloatMatrix m, PdfStreamObject2 stream)
    {
        stream.writeReference(m, "cm");
        // The tracked matrix is changed in place, so holders of getTransform see the new value.
        state.getTransformMatrix().concat(m, 0);
    }

    void setColor(Color2 color, boolean stroke, PdfStreamObject2 stream, PageResources resources)
    {
        if (isSameColor(color, stroke))
            return;
        ColorSpace select = ColorSpace.select(color);
        state.setColor(stroke, select);
        state.setColorSpace(stroke, color);
        // An alpha of 128 gives a scale of 128/255, about 0.502. An opaque color resets the scale
        // to 1 only when a scale or font resource is in effect.
        if (color.getAlpha() < 255)
            emitAlpha(color.getAlpha() / 255.0f, stroke, stream, resources);
        else if (needsTransparencyGroup())
            emitAlpha(1.0f, stroke, stream, resources);
        stream.writeTriple("{0} {1}", select.getValue(color),
                stroke ? select.getDescription() : select.getName());
    }

    void setNamedColor(String name, boolean stroke, PdfStreamObject2 stream, PageResources resources)
    {
        // The scale is reset first. The gray space is written only when it is not already
        // selected, and the name then goes out with SCN or scn.
        emitDefaultAlpha(stream, resources);
        if (state.getColor(stroke) != ColorSpace.gray())
        {
            state.setColor(stroke, ColorSpace.gray());
            stream.writeTriple("{0} {1}", ColorSpace.gray().getOperator(), stroke ? "CS" : "cs");
        }
        stream.writeTriple("{0} {1}", name, stroke ? "SCN" : "scn");
    }

    /** The current transformation matrix (the page's, with every cm since). */
    FloatMatrix getTransform()
    {
        return state.getTransformMatrix();
    }

    /** The font selected by the last Tf (null before the first). */
    PdfFont getFont()
    {
        return state.getClipPath();
    }

    boolean isSameFont(PdfFont font, float size)
    {
        return font == state.getClipPath() && MathUtil.floatEquals(size, state.getLineWidth());
    }

    long transformPacked(long p)
    {
        long[] pts = {p};
        state.getTransformMatrix().mapPackedPoints(pts);
        return pts[0];
    }

    GraphicsState getState()
    {
        return state;
    }

    void reset()
    {
        // Only the current state is replaced. Copies already on the stack stay there.
        state = new GraphicsState();
    }
}
