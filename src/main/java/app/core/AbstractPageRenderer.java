/*
 * Rasterizes a metafile page into an offscreen bitmap and hands parts of it out as encoded stream
 * objects. The constructor fixes a packed pixel size (width in the low 32 bits, height in the high
 * 32) and a matrix from the source frame onto that area. Canvas, painter and renderer are built
 * lazily on first draw and freed by finish. applyStyle must run before prepare, beforeRender,
 * afterRender or loadGlyph, since each of them uses the listener it creates. Before a box is
 * drawn, the document the listener holds is rendered onto the canvas, and loadGlyph uses a
 * per-kind cursor to choose between cutting an encoded tile, drawing only, or rendering the
 * cursor's child.
 */
package app.core;

abstract class AbstractPageRenderer implements FontSource2 {
    private Metafile source;
    private FontSource context;
    private long size = 0L;
    /**
     * Maps source-frame coordinates to canvas pixels; both document rendering and toTileBounds go
     * through it.
     */
    private FloatMatrix viewport;
    /**
     * Per-kind cursors supplied by addListener; while null, every lookup falls back to a fresh
     * default cursor.
     */
    private SparseArray<PackageCursor> cache;
    private BitmapImage canvas;
    private BitmapCanvas painter;
    private DocumentRenderer renderer;
    private RenderListener listener;

    /**
     * hashCode is read as a packed width/height pair and clamped by computeSize; the viewport then
     * maps the source frame onto a rectangle at packed origin 0 with the extent LongOps.hashCodeOf
     * gives for that size.
     */
    protected AbstractPageRenderer(Metafile src, long hashCode, FontSource ctx) {
        source = src;
        context = ctx;
        size = computeSize(hashCode);
        Rectangle src2 = Rectangle.toRectangle(source.getFrame());
        Rectangle dest = new Rectangle(0L, LongOps.hashCodeOf(size));
        viewport = FloatMatrix.fromRectToRect(src2, dest);
    }
    

    /**
     * decodeBitmap goes on only for these five level values; any other level yields null.
     */
    private static boolean isSpecialFlag(int flag) {
        switch (flag) {
            case 4457256:
            case 6684742:
            case 8913094:
            case 12255782:
            case 15597702:
                return true;
            default:
                return false;
        }
    }


    /**
     * Returns a bitmap the caller must release, or null when the level is not listed, encoded is
     * null or BitmapCreationException is thrown; size is packed like the field, so the result
     * matches the target tile's pixel dimensions.
     */
    private static BitmapImage decodeBitmap(byte[] encoded, IntRect rect, long size, int flag,
                                            boolean flipX, boolean flipY) {
        if (!isSpecialFlag(flag) || encoded == null) {
            return null;
        }

        int width = (int) size;
        int height = (int) (size >>> 32);

        try {
            BitmapImage factory = new BitmapImage(encoded);
            // When canReuse holds, the decoded image itself goes to the caller with no copy, so it
            // must not be released here.
            if (canReuse(factory, rect, size, flipX, flipY)) {
                return factory;
            }

            BitmapImage cleanupHolder;

            // The decoded source is released in the finally block whether or not the scaled copy
            // succeeds, so only cleanupHolder leaves this method.
            try {
                cleanupHolder = new BitmapImage(width, height, 72.0F, 72.0F);
                Rectangle src = Rectangle.toRectangle(rect);
                Rectangle dest = new Rectangle(0L, LongOps.hashCodeOf(size));
                factory.drawFlipped(src, cleanupHolder, dest, flipX, flipY);
            } finally {
                factory.release();
            }

            return cleanupHolder;
        } catch (BitmapCreationException e) {
            return null;
        }
    }

    // True when the decoded bitmap already matches the target area and needs no redraw
    private static boolean canReuse(BitmapImage factory, IntRect dstRect, long size, boolean flipX,
                                    boolean flipY) {
        return dstRect.getX() == 0 && dstRect.getY() == 0 && dstRect.getWidth() == factory.getWidth() &&
                dstRect.getHeight() == factory.getHeight() && LongOps.areEqual(size, dstRect.getPackedSize()) &&
                !flipX && !flipY && factory.isArgb8888();
    }

    /**
     * Each dimension is at least 50, e.g. low 30 and high 400 give 50 by 400; halving uses integer
     * division, so 5000 by 3000 becomes 2500 by 1500, then 1250 by 750, until exceedsPixelLimit is
     * false.
     */
    private static long computeSize(long source) {
        int width = Math.max((int) source, 50);
        int height = Math.max((int) (source >>> 32), 50);

        // Halve the dimensions until the bitmap fits the pixel limit
        while (ImageFormats.exceedsPixelLimit(width, height)) {
            width /= 2;
            height /= 2;
        }

        return LongOps.fromInts(width, height);
    }
    

    /**
     * Builds canvas, painter and renderer only while canvas is null, so after releaseResources the
     * next draw rebuilds all three, while prepare swaps the canvas but keeps the renderer.
     */
    private void ensureInitialized() {
        if (canvas == null) {
            long packedSize = size;
            canvas = new BitmapImage((int) packedSize, (int) (packedSize >>> 32), 72.0F, 72.0F);
            painter = new BitmapCanvas(canvas);
            RenderSettings settings = new RenderSettings(context);
            settings.setLineJoin(2);
            EmptyHandler handler = new EmptyHandler();
            handler.reset();
            handler.onEnd(3);
            handler.onError(5);
            handler.onStart(3);
            renderer = new DocumentRenderer(null, settings);
        }
    }


    /**
     * Draws the listener's current document onto the canvas, then flushes the listener; renderInto
     * calls this before filtering the box in, so the box lands over that document.
     */
    private void flushPending() {
        sendRequest(listener.getDocument());
        listener.flush();
    }


    /**
     * Renders through the viewport matrix onto the shared painter, creating the drawing objects
     * first if none exist yet.
     */
    private void sendRequest(Document document) {
        ensureInitialized();
        Options request = new Options();
        request.setCurrent(viewport);
        request.setContent(document);
        renderer.renderNodeTo(request, painter);
    }


    /**
     * Flushes the listener without drawing its document, then, if a canvas exists, swaps it for a
     * new bitmap of the same size and a painter on it; before the first draw only the flush
     * happens.
     */
    @Override
    public final void prepare() {

        listener.flush();
        BitmapHolder current = canvas;
        if (current != null) {
            int width = current.getWidth();
            int height = canvas.getHeight();
            painter.release();
            canvas.release();
            canvas = new BitmapImage(width, height);
            painter = new BitmapCanvas(canvas);
        }

    }

    @Override
    public final void beforeRender(Document document) {
        listener.setDocument(document);
    }

    @Override
    public final void afterRender(Document document) {
        listener.clearDocument(document);
    }


    /**
     * Index 0, which is also what a fresh cursor carries when the cache has no entry for kind,
     * draws the box and returns an encoded copy of its tile; index 1 draws only; index 3 renders
     * the cursor's child and returns it; any other index draws nothing and returns null.
     */
    @Override
    public final PdfStreamObject loadGlyph(AbstractBox box, Rectangle viewport, int kind) {
        PackageCursor cursor = makeEntry(viewport, kind);
        switch (cursor.getIndex()) {
            case 0: {
                renderInto(box, viewport);
                return renderTile(cursor);
            }
            case 1: {
                renderInto(box, viewport);

                return null;
            }
            case 3: {
                sendRequest(cursor.getChild());

                return cursor.getChild();
            }
        }

        return null;
    }


    /**
     * Copies the canvas region under the cursor's parent rectangle into a tile bitmap, encodes it,
     * and wraps the bytes with the parent's location and size; tile and buffer are released even
     * if encoding throws.
     */
    private PdfStreamObject renderTile(PackageCursor cursor) {
        IntRect bounds = toTileBounds(cursor.getParent());
        BitmapImage tile = new BitmapImage(bounds.getWidth(), bounds.getHeight(), 72.0F, 72.0F);

        PdfStreamObject result;
        try {
            drawTile(bounds, tile);
            Buffer2 buffer = new Buffer2();

            try {
                tile.saveEncoded(buffer);
                result = new PdfStreamObject(cursor.getParent().getLocation(),
                        cursor.getParent().getSize(), buffer.toByteArray());
            } finally {
                buffer.release();
            }
        } finally {
            tile.release();
        }

        return result;
    }

    private void renderInto(AbstractBox box, Rectangle viewport) {
        ensureInitialized();
        flushPending();
        IntRect bounds = toTileBounds(viewport);
        // The box's bitmap is decoded at the tile's pixel size so it matches bounds; it can be
        // null, which the release below allows for.
        BitmapImage decoded = decodeBitmap(box.render(), box.getStartRect(), bounds.getPackedSize(), box.getLevel(),
                box.isFlippedX(), box.isFlippedY());
        try {
            RegionFilter.apply(decoded, canvas, bounds, box.getLevel());
        } finally {
            if (decoded != null) {
                decoded.release();
            }
        }
    }


    /**
     * Copies exactly bounds from the canvas onto the whole target, unflipped; renderTile sizes the
     * target to bounds, so no scaling takes place.
     */
    private void drawTile(IntRect bounds, BitmapImage target) {
        canvas.drawFlipped(Rectangle.toRectangle(bounds), target,
                Rectangle.toRectangle(new IntRect(0, 0, target.getWidth(), target.getHeight())),
                false, false);
    }


    /**
     * Each call replaces the listener; the previous one is dropped here without a flush.
     */
    @Override
    public final void applyStyle(ErrorListener style, GeometryHandler handler) {
        listener = new RenderListener(Rectangle.toRectangle(source.getFrame()), style, handler);
    }

    @Override
    public void finish() {
        releaseResources();
    }

    @Override
    public final void addListener(SparseArray<PackageCursor> cursors) {
        cache = cursors;
    }


    /**
     * Default cursor: index 0 sends loadGlyph down the draw-and-encode path, and kind is stored as
     * its count.
     */
    private static PackageCursor createState(Rectangle viewport, int kind) {
        PackageCursor cursor = new PackageCursor();
        cursor.setIndex(0);
        cursor.setParent(viewport);
        cursor.setCount(kind);
        cursor.ignoreFlag(true);
        return cursor;
    }


    /**
     * The default cursor is built on every call, even when the cache already holds an entry for
     * kind.
     */
    private PackageCursor makeEntry(Rectangle viewport, int kind) {
        SparseArray<PackageCursor> cursors = cache;
        PackageCursor factory = createState(viewport, kind);
        return cursors == null ? factory : cursors.getOrDefault(kind, factory);
    }

    /**
     * Edges are floored, then clamped to the canvas; with a 200 by 100 canvas, a mapped rect from
     * (-3.5, 10.7) to (250.2, 40.1) becomes left 0, top 10, right 200, bottom 40, a 200 by 30
     * tile.
     */
    private IntRect toTileBounds(Rectangle rect) {
        Rectangle m = viewport.mapRect(rect);
        int x0 = Math.max((int) Math.floor(m.getLeft()), 0);
        int x1 = Math.min((int) Math.floor(m.getRight()), (int) size);
        int y0 = Math.max((int) Math.floor(m.getTop()), 0);
        int y1 = Math.min((int) Math.floor(m.getBottom()), (int) (size >>> 32));
        return IntRect.ofLtrb(x0, y0, x1, y1);
    }


    /**
     * Releases the painter before the canvas it draws on and nulls both, so a repeated finish does
     * nothing more and the next draw rebuilds through ensureInitialized.
     */
    private void releaseResources() {
        BitmapCanvas currentPainter = painter;
        if (currentPainter != null) {
            currentPainter.release();
            painter = null;
        }

        BitmapHolder currentCanvas = canvas;
        if (currentCanvas != null) {
            currentCanvas.release();
            canvas = null;
        }

    }
}
