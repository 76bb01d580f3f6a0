/*
 * Converts the playback reader's current graphics state into path, glyph and image nodes and
 * appends them to that reader's output. The raster-operation stroke is picked fresh from the
 * current state on each stroke or fill flush, so changes to the raster operation take effect
 * immediately. The flush methods always take their geometry from the reader's current path, while
 * the draw methods take explicit geometry. All output goes through the one WmfPlayback instance
 * created in the constructor. The unsupported flag gathers across calls whether any raster
 * operation could only be approximated.
 */
package app.core;

/**
 * Turns the reader's current graphics state into path and image nodes,
 * applying the current binary raster operation to the stroke.
 */
final class ArrowBuilder
{
    /**
     * Set to true the first time buildOperation meets a raster operation it cannot fully render;
     * nothing in this class sets it back to false.
     */
    private boolean unsupported;

    /**
     * Owns the graphics-state stack and the node tree that every method here reads from or appends
     * to.
     */
    private WmfPlayback reader;

    ArrowBuilder(SourceContext contentSource, FontSource2 fontSource)
    {
        reader = new WmfPlayback(contentSource, fontSource);
    }

    /**
     * Appends a path node with the given stroke and fill; nothing is appended
     * when both are null.
     *
     * @param path    geometry to paint
     * @param state   stroke, or null
     * @param pattern fill, or null
     */
    private void emitPath(PathSegments path, StrokeStyle state, Template pattern)
    {
        if (state == null && pattern == null)
        {
            return;
        }

        PathElement node = new PathElement(path);
        // The fill rule comes from the current state at emit time, not from the path.
        node.getPath().setFlags(FillModes.toFillModeIndex(reader.current().fillMode()));

        node.setState(state);
        // The fill is passed through setClip, so a node's fill and stroke are independent slots.
        node.setClip(pattern);

        reader.appendNode(node);
    }

    /**
     * Returns the stroke for the current raster operation, or null when the
     * operation draws nothing. Unsupported operations are reported and flagged.
     */
    private StrokeStyle buildOperation()
    {
        // Codes map as follows: 1 and 16 build a new solid black or white stroke with the current
        // pen width, 13 reuses the current stroke object as is, 11 draws nothing, 7 is
        // approximated and every other code falls back to the current stroke with a warning.
        return switch (reader.current().rasterOp())
        {
            case 1 -> new StrokeStyle(Color2.BLACK, reader.current().penWidth());
            // A copy is made so that markDirty does not change the stroke held by the graphics
            // state; with no current stroke a NONE-colored stroke is used instead.
            case 7 ->
            {
                StrokeStyle pen;
                if (reader.current().stroke() != null)
                {
                    pen = reader.current().stroke().copyWithBrush();
                }
                else
                {
                    pen = new StrokeStyle(Color2.NONE);
                }
                pen.markDirty();
                this.getCanvas().getStyle().report(2, 3, "'{0}' binary raster operation is partly supported.",
                        GdiNames.rasterOp2Name(reader.current().rasterOp()));

                this.unsupported = true;

                yield pen;
            }
            // A null result makes flushFill emit nothing and makes flushStroke emit only when a
            // fill pattern is present.
            case 11 -> {
                yield null;
            }
            case 13 -> reader.current().stroke();
            case 16 -> new StrokeStyle(Color2.WHITE, reader.current().penWidth());
            default ->
            {
                this.getCanvas().getStyle().report(2, 3, "'{0}' binary raster operation is not supported.",
                        GdiNames.rasterOp2Name(reader.current().rasterOp()));

                this.unsupported = true;

                yield reader.current().stroke();
            }
        };
    }

    /**
     * Maps the current path back through the inverse of the current matrix
     * and appends it with the given stroke and fill.
     */
    private void emitEvent(StrokeStyle state, Template pattern)
    {
        // The current path is changed in place through the inverse of the output matrix before it
        // is wrapped, so the node and the graphics state share the mapped segments.
        reader.current().path().getSegments()
                .drawTo(reader.current().context().getOutput()
                        .invert());

        PathElement node = new PathElement(reader.current().path().getSegments());
        node.getPath().setFlags(FillModes.toFillModeIndex(reader.current().fillMode()));

        node.setState(state);
        node.setClip(pattern);

        reader.appendNode(node);
    }

    public final DrawState2 getCanvas()
    {
        return reader.getDevice().getSettings();
    }

    public final WmfPlayback getReader()
    {
        return reader;
    }

    public final void flushStroke()
    {
        Template pattern = reader.current().clipPattern();
        // buildOperation runs even when no path exists, so unsupported operations are reported and
        // flagged regardless.
        StrokeStyle state = this.buildOperation();

        if (reader.current().path().getSegments() != null && (pattern != null || state != null))
        {
            // The path is reset before emitEvent, which then reads the segments from the current
            // path.
            reader.current().path().reset();
            this.emitEvent(state, pattern);
        }
    }

    /**
     * Emits the current path with the raster-operation stroke only; unlike flushStroke and
     * flushText it does not reset the path.
     */
    public final void flushFill()
    {
        StrokeStyle state = this.buildOperation();

        if (reader.current().path().getSegments() != null && state != null)
        {
            this.emitEvent(state, null);
        }
    }

    /**
     * Emits the current path with only the fill pattern and no stroke.
     */
    public final void flushText()
    {
        Template pattern = reader.current().clipPattern();

        if (reader.current().path().getSegments() != null && pattern != null)
        {
            reader.current().path().reset();
            this.emitEvent(null, pattern);
        }
    }

    public final void addNode(Options node)
    {
        reader.appendNode(node);
    }

    public final void addNodeRaw(Options node)
    {
        reader.appendRaw(node);
    }

    public final boolean isUnsupported()
    {
        return unsupported;
    }

    /**
     * Returns the top of the reader's node tree, without removing it.
     */
    public final Options getNode()
    {
        return reader.tree().top();
    }

    public final void drawPoints(Path2 points)
    {
        // Wraps the points as the only subpath of a new path.
        PathSegments segments = new PathSegments(1);
        Lists.addAndGetIndex(segments.getSegments(), points);

        // The path is stroked only, never filled.
        emit(segments, true, false);
    }

    final void drawMarker(long point, Color2 color)
    {
        // The packed point keeps x as float bits in its low 32 bits and y in its high part; it is
        // first mapped into output space.
        point = reader.current().context().transformValue(point);
        // Builds a 0.02 by 0.02 square centered on the point; for example (5, 7) gives a rectangle
        // at (4.99, 6.99).
        PathElement node = PathElement
                .ofRect(new Rectangle(Float.intBitsToFloat((int) point) - 0.01f, PackedPoint.getY(point) - 0.01f, 0.02f, 0.02f));

        // The color is set through the fill slot, and the node is appended with appendRaw rather
        // than appendNode.
        node.setClip(new ColorOperator(color));
        reader.appendRaw(node);
    }

    public final void drawGlyph(AbstractBox box, int index)
    {
        // The glyph box's end rectangle is mapped through the current output matrix before the
        // glyph is loaded at that place.
        Rectangle rect = reader.current().context().getOutput().mapRect(Rectangle.ofBox(box.getEndRect()));
        PdfStreamObject text = reader.fonts().loadGlyph(box, rect, index);

        // When no glyph loads nothing is added; a loaded glyph is pushed onto the tree rather than
        // appended.
        if (text != null)
        {
            reader.tree().push(text);
        }
    }

    public final void emit(PathSegments path, boolean altS, boolean altF)
    {
        this.emitWithOptions(path, altS, altF, false);
    }

    public final void drawShape(MetafileRegion region, StrokeStyle state, Template pattern)
    {
        PathSegments path = new PathSegments();

        // Each region rectangle becomes its own closed subpath; an empty region yields an empty
        // path, which emitPath still appends if a stroke or fill is given.
        for (int i = 0; i < region.getRegions().size(); i++)
        {
            Lists.addAndGetIndex(path.getSegments(), Path2.fromRect(region.getRegions().get(i)));
        }

        this.emitPath(path, state, pattern);
    }

    /**
     * Appends the path with the raster-operation stroke and/or the current
     * fill; with {@code select}, a present fill is replaced by a solid one
     * in the current color.
     */
    private void emitWithOptions(PathSegments path, boolean altS, boolean altF, boolean select)
    {
        WmfGraphicsState current = reader.current();

        // altS selects the raster-operation stroke and altF selects the current fill pattern; with
        // both false emitPath appends nothing.
        StrokeStyle strokeState = altS ? this.buildOperation() : null;
        Template pattern = null;

        if (altF)
        {
            pattern = current.clipPattern();
        }

        // With select, only a present pattern is swapped for the solid current color, so a missing
        // fill stays missing.
        this.emitPath(path, strokeState, select && pattern != null ? new ColorOperator(current.colorValue()) : pattern);
    }

    public final void drawImage(Rectangle src, Rectangle dst, FloatMatrix trans, byte[] bytes)
    {
        // With no image bytes nothing is appended.
        if (bytes == null)
        {
            return;
        }

        PageBox attrs = ImageFormats.readImageInfo(bytes);

        // The image object gets its packed width and height and a hash of its pixel area.
        PdfStreamObject image = new PdfStreamObject(PackedPoint.pack(attrs.getX(), attrs.getY()),
                LongOps.hashCodeOf(attrs.getPixelArea()), bytes);

        Options inner = new Options();
        inner.setContent(image);
        // The inner node undoes trans, and the outer node then maps src onto dst.
        inner.setCurrent(trans.invert());

        Options outer = new Options();
        outer.setContent(inner);
        // The source rectangle is given to the outer node as a path through setTransform.
        outer.setTransform(PathSegments.fromRect(src));
        outer.setCurrent(FloatMatrix.fromRectToRect(src, dst));

        reader.appendNode(outer);
    }

    public final void drawImageDefault(Rectangle src, Rectangle dst, byte[] bytes)
    {
        // Passes a freshly constructed FloatMatrix as trans.
        this.drawImage(src, dst, new FloatMatrix(), bytes);
    }

    public final void drawAt(Rectangle rect)
    {
        // Fill only, with a present pattern replaced by the current solid color.
        this.emitWithOptions(PathSegments.fromRect(rect), false, true, true);
    }

    public final void drawAtSimple(Rectangle rect)
    {
        // Fill only, using the current pattern unchanged.
        this.emit(PathSegments.fromRect(rect), false, true);
    }
}
