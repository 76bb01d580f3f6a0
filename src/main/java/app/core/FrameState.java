package app.core;

/**
 * Plays the records of an EMF into drawing nodes. The device context state (objects, pens,
 * brushes, mapping, clip, the path bracket) is kept by a {@link RecordDispatcher}; this class
 * adds what the records draw: the figure of each drawing record (captured through the path
 * bracket, mapped to the page by the viewport) filled with the brush when it is a closed shape
 * and stroked with the pen, the paths of FillPath/StrokePath/StrokeAndFillPath, text runs, and
 * bitmap blits (through the raster cache for raster operations other than the plain copies).
 * Drawing goes through the device context's clip. A blit whose raster operation neither the
 * vector output nor the cache supports finishes the frame (the page needs the raster fallback).
 */
final class FrameState {
    private final DrawState2 drawState;
    private final FontSource2 rasterCache;
    private final RecordDispatcher dispatcher;
    private Options root = new Options();
    private boolean finished;

    FrameState(DrawState2 drawState, FontSource2 rasterCache) {
        this.drawState = drawState;
        this.rasterCache = rasterCache;
        this.dispatcher = new RecordDispatcher(drawState);
    }

    /** The drawing of the records played so far. */
    final Options getNode() {
        return root;
    }

    /** Whether a record was met that the vector output cannot draw. */
    final boolean isFinished() {
        return finished;
    }

    /** Same as {@link #update(FrameTimer)}: plays the record (the EMF records of an EMF+ GetDC passage). */
    final void load(FrameTimer record) {
        update(record);
    }

    /** Same as {@link #isFinished()}: whether a record could not be drawn. */
    final boolean processResources() {
        return isFinished();
    }

    /** Same as {@link #getNode()}: what was drawn since the last clear. */
    final Options getResources() {
        return getNode();
    }

    /** Starts a new drawing; the one handed out by getNode stays as it is. */
    final void clear() {
        root = new Options();
    }

    private DeviceContext device() {
        return (DeviceContext) dispatcher.getBuilder();
    }

    /** Closed shapes: polygons, poly-polygons, ellipse, rectangle, round rectangle, chord, pie. */
    private static boolean isClosedShape(int type) {
        switch (type) {
            case 3: case 8: case 42: case 43: case 44: case 46: case 47: case 86: case 91:
                return true;
            default:
                return false;
        }
    }

    /** Records that draw a figure (lines, curves, arcs, shapes, PolyDraw). */
    private static boolean isFigure(int type) {
        switch (type) {
            case 2: case 4: case 5: case 6: case 7: case 45: case 54: case 55: case 56: case 85: case 87: case 88:
            case 89: case 90: case 92:
                return true;
            default:
                return isClosedShape(type);
        }
    }

    /** Plays the record the timer is on. */
    final void update(FrameTimer record) {
        int type = record.getType();
        DeviceContext dc = device();
        PathBracket bracket = dc.getPath();
        switch (type) {
            case 62: // FillPath
            case 63: // StrokeAndFillPath
            case 64: // StrokePath
                if (bracket.getCurrentPath() != null) {
                    emit(bracket.getCurrentPath(), type != 64, type != 62);
                }
                dispatcher.dispatch(record);
                return;
            case 76: // BitBlt
            case 77: // StretchBlt
            case 81: // StretchDIBits
                drawBlit((FrameHeader) record.getPath(), record.getPosition());
                dispatcher.dispatch(record);
                return;
            case 83: // ExtTextOutA
            case 84: // ExtTextOutW
                if (!bracket.isRecording()) {
                    drawText((TextOutRecord) record.getPath());
                }
                dispatcher.dispatch(record);
                return;
            default:
                break;
        }
        boolean capture = isFigure(type) && !bracket.isRecording() && bracket.getCurrentPath() == null;
        if (capture) {
            bracket.begin();
        }
        dispatcher.dispatch(record);
        if (capture) {
            PathSegments figure = bracket.getCurrentPath();
            bracket.abort();
            if (figure != null) {
                emit(figure, isClosedShape(type), true);
            }
        }
    }

    /** Appends the path (logical units) filled with the brush and/or stroked with the pen. */
    private void emit(PathSegments path, boolean fill, boolean stroke) {
        DeviceContext dc = device();
        PathSegments copy = path.copy();
        copy.setFillMode(FillModes.toFillModeIndex(dc.getPolyFillMode()));
        copy.drawTo(dc.getCanvas().getOutput());
        StrokeStyle pen = stroke ? dc.getFontMetrics() : null;
        Template brush = fill ? dc.getPenDrawable() : null;
        if (pen == null && brush == null) {
            return;
        }
        PathElement node = new PathElement(copy);
        node.setState(pen);
        node.setClip(brush);
        append(node);
    }

    private void drawText(TextOutRecord text) {
        ShapeEntry entry = text.getEntry();
        if (entry.isEmpty()) {
            return;
        }
        DeviceContext dc = device();
        TextRunLayout layout = entry.layout(dc.computeClip(), drawState.getSettings());
        long position = dc.isUpdatingPosition() ? dc.getPosition() : entry.getPosition();
        TextRenderer3 renderer = new TextRenderer3(dc, layout, position, text.getVersion(), text.getScaleX(),
                text.getScaleY(), entry.getSpacing() != null, null);
        append(renderer.render());
    }

    /**
     * A blit: plain copies of a bitmap are drawn as an image; other raster operations go through
     * the raster cache when it takes them; a blit neither can draw finishes the frame.
     */
    private void drawBlit(FrameHeader blit, long position) {
        int rasterOperation = blit.getFrameCount();
        WrappedSource box = new WrappedSource(blit);
        Rectangle destination = device().getCanvas().getOutput().mapRect(Rectangle.ofBox(box.getEndRect()));
        if (RecordDispatch.isKnownTag(rasterOperation)) {
            byte[] bitmap = blit.hasPixels() ? box.render() : null;
            if (bitmap != null) {
                append(new PdfStreamObject(destination.getLocation(), destination.getSize(), bitmap));
            }
            return;
        }
        if (!rasterCache.setFlag(rasterOperation, blit.hasPixels())) {
            finished = true;
            return;
        }
        PdfStreamObject tile = rasterCache.loadGlyph(box, destination, (int) position);
        if (tile != null) {
            append(tile);
        }
    }

    /** Appends the node through the device context's current clip. */
    private void append(Document node) {
        if (node == null) {
            return;
        }
        IdList clip = device().getRecordQueue().getClip();
        if (clip == null) {
            root.add(node);
            return;
        }
        Options group = new Options();
        group.setTransform(clip.getExtentShape());
        group.add(node);
        root.add(group);
    }
}
