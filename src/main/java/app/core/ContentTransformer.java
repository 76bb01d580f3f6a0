/*
 * Walks a Document as a ContentVisitor and builds a new draw tree in which each element carries
 * its accumulated transform; applyTo returns the node left on top of the stack. Two stacks work
 * together: transformStack holds the running matrix, pushed and popped around each path, text and
 * group, and nodeStack holds the group that new elements are added to. beginOptions pushes onto
 * both stacks and endOptions pops both. Images under skew, and paths clipped by a TilingPattern
 * with content, are rendered into bitmap images when the print settings enable rasterizing;
 * otherwise a warning is logged. Packed coordinates are clamped to the signed 16-bit range.
 */
package app.core;

final class ContentTransformer extends ContentVisitor implements ValueChecker {
    private ReverseStack<DrawCommand2> nodeStack = new ReverseStack<>();
    private ReverseStack<FloatMatrix> transformStack = new ReverseStack<>();
    private PrintSettings context;
    private MetafilePlayer renderer;

    private ContentTransformer(PrintSettings ctx) {
        this.context = ctx;
        // Seeds both stacks so that currentTransform and currentNode have a value before the first
        // group or page.
        this.transformStack.push(new FloatMatrix());
        this.nodeStack.push(new Options());
        this.renderer = new MetafilePlayer(new RenderSettings(this.context.getFontSource()));
    }

    /**
     * Limits a coordinate to the signed 16-bit range. For example, 40000 becomes 32767, -40000
     * becomes -32768, and values inside the range pass through.
     */
    private static float clampToShort(float value) {
        if (value > 32767.0f) {
            return 32767.0f;
        } else if (value < -32768.0f) {
            return -32768.0f;
        } else {
            return value;
        }
    }

    /**
     * Returns true only when the element was rasterized and so must not also be added as a path.
     * With rasterizing disabled it logs a warning and returns false.
     */
    private boolean tryRasterizeComplex(PathElement el) {
        TilingPattern clipPage = Casts.cast(el.getClip(), TilingPattern.class);
        if (clipPage != null && clipPage.getContent() != null && clipPage.getContent().size() != 0) {
            if (this.context.isRasterEnabled()) {
                // Passes false because visitPathElement has already applied the current transform
                // to this element, so applying it again would transform the element twice.
                this.addRasterized(el, new TransformAccumulator().evaluate(el), el.getPath().copy(), false);
                return true;
            }
            this.warnNotRasterized();
        }
        return false;
    }

    /**
     * For a skewed image, the four corners of its reference rectangle are mapped by the current
     * transform. They serve as the crop path, and the rectangle built from them is the zone to
     * render.
     */
    private void renderShape(PdfStreamObject im) {
        long[] s = this.currentTransform().mapRectCorners(im.getReference());
        PathSegments ends = PathSegments.fromLongs(s, false, true);
        this.addRasterized(im, GeometryUtil.rectFromPoints(s), ends, true);
    }

    /**
     * Pushes a copy of the current matrix combined with mat, or a plain copy when mat is null. The
     * parent matrix is never modified, so a pop restores it exactly.
     */
    private void pushTransform(FloatMatrix mat) {
        FloatMatrix t = this.currentTransform().copy();
        if (mat != null) t.concat(mat, 0);
        this.transformStack.push(t);
    }

    private void pushGroup(Options group) {
        this.pushTransform(group.getCurrent());
        Options g = new Options();
        // Localized after the push, so this matrix is also combined with the group's own matrix.
        g.setTransform(this.localizeMatrix(group.getPublicKey()));
        this.currentNode().add(g);
        this.nodeStack.push(g);
    }

    /** The matrix taken into the current transform (as pushTransform combines them); null stays null. */
    private FloatMatrix localizeMatrix(FloatMatrix matrix) {
        if (matrix == null) return null;
        FloatMatrix combined = this.currentTransform().copy();
        combined.concat(matrix, 0);
        return combined;
    }

    /**
     * Returns a copy of the points passed through drawTo with the current transform. The argument
     * is left as it was, and null stays null.
     */
    private PathSegments localizeMatrix(PathSegments points) {
        if (points == null) return null;
        PathSegments copy = points.copy();
        copy.drawTo(this.currentTransform());
        return copy;
    }

    /**
     * Runs one fresh transformer over doc and returns its top node. If a page started, that node
     * is the page node.
     */
    static DrawCommand2 applyTo(Document doc, PrintSettings ctx) {
        ContentTransformer t = new ContentTransformer(ctx);
        doc.accept(t);
        return t.currentNode();
    }

    // Renders the content into a bitmap and adds it as an image; nothing is added if rendering fails.
    private void rasterizeInto(Document targetGroup, final Rectangle zone, PathSegments crop) {
        byte[] data = null;

        try {
            // The bitmap is sized from the zone's width and height, each encoded and converted
            // with toFixed.
            BitmapImage snapshot = new BitmapImage(MathUtil.toFixed(CoordinateCodec.encode(zone.getWidth())), MathUtil.toFixed(CoordinateCodec.encode(zone.getHeight())));

            try {
                BitmapCanvas drawer = new BitmapCanvas(snapshot);

                try {
                    BitmapCanvas.prepare();
                    new DocumentRenderer(this.context.getFontSource()).renderNodeTo(targetGroup, drawer);
                } finally {
                    drawer.release();
                }

                Buffer2 buf = new Buffer2();

                try {
                    // The PNG-style save uses quality 100, and its bytes become the new image's
                    // data.
                    snapshot.saveWithQuality(buf, 100);
                    data = buf.toByteArray();
                } finally {
                    buf.close();
                }
            } finally {
                snapshot.release();
            }
        } catch (Exception ignored) {
            data = null;
            this.warnNotRasterized();
        }

        if (data == null) return;
        PdfStreamObject im = new PdfStreamObject(zone.getPackedPosition(), zone.getPackedSize(), data);
        Options group = new Options();
        // The crop path is set on the wrapping group that holds the new image.
        group.setTransform(crop);
        group.add(im);
        this.currentNode().add(group);
    }

    /**
     * Wraps content in a group whose matrix translates by minus the zone's corner, so a zone at
     * (50, 20) moves by (-50, -20) and lands at the bitmap's origin. With shiftCameraToZero the
     * current transform is applied first; otherwise the content must already be transformed.
     */
    private void addRasterized(Document content, Rectangle zone, PathSegments crop, boolean shiftCameraToZero) {
        Options g = new Options();
        g.setCurrent(shiftCameraToZero ? this.currentTransform().copy() : new FloatMatrix());
        g.getCurrent().translate(-zone.getX(), -zone.getY(), 1);
        g.add(content);
        this.rasterizeInto(g, zone, crop);
    }

    /**
     * Adds a copy of the image placed at its mapped rectangle. A flat transform also takes the
     * mapped size, while a skewed one keeps the original size. Both packed values are clamped.
     */
    private void addTransformedImage(PdfStreamObject im, boolean flatTexture) {
        Rectangle r = this.currentTransform().mapRect(im.getReference());
        PdfStreamObject i = new PdfStreamObject(
                ContentTransformer.clampEncodedX(r.getPackedPosition()),
                ContentTransformer.clampEncodedY(flatTexture ? r.getPackedSize() : im.getReference().getPackedSize()),
                im.getData(),
                im.getOwner()
        );
        this.currentNode().add(i);
    }

    private DrawCommand2 currentNode() {
        return this.nodeStack.peek();
    }

    /**
     * The low 32 bits are read as the x float and the y comes from PackedPoint. Each is clamped to
     * short range before repacking.
     */
    private static long clampEncodedX(long encodedXY) {
        return PackedPoint.pack(
                ContentTransformer.clampToShort(Float.intBitsToFloat((int) encodedXY)),
                ContentTransformer.clampToShort(PackedPoint.getY(encodedXY))
        );
    }

    private static long clampEncodedY(long encodedYX) {
        return FloatPacker.pack(
                ContentTransformer.clampToShort(Float.intBitsToFloat((int) encodedYX)),
                ContentTransformer.clampToShort(FloatPacker.highFloat(encodedYX))
        );
    }

    @Override
    public final boolean checkPath(Path2 t) {
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 t) {
        return true;
    }

    private FloatMatrix currentTransform() {
        return this.transformStack.peek();
    }

    @Override
    public final void beginOptions(Options group) {
        this.pushGroup(group);
    }

    /**
     * Clamps the four packed points of the color in place and always returns true.
     */
    @Override
    public final boolean checkColor(PackedColor color) {
        color.setSecond(ContentTransformer.clampEncodedX(color.getSecond()));
        color.setThird(ContentTransformer.clampEncodedX(color.getThird()));
        color.setFirst(ContentTransformer.clampEncodedX(color.getFirstRaw()));
        color.setFourth(ContentTransformer.clampEncodedX(color.getFourthRaw()));
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment ln) {
        for (int i = 0; i < ln.getPoints().size(); ++i) {
            ln.getPoints().set(i, ContentTransformer.clampEncodedX(ln.getPoints().get(i)));
        }

        return true;
    }

    @Override
    public final void endOptions(Options group) {
        this.popNode();
    }

    @Override
    public final void visitPathElement(PathElement el) {
        // Folds the element's own matrix into the current transform and clears it on the copy, so
        // it is not applied twice. The path is then passed to this checker, which clamps its
        // values.
        this.pushTransform(el.getMatrix());
        PathElement p = el.copy();
        p.setMatrix(null);
        p.setTransform(this.localizeMatrix(p.getTransform()));
        p.applyTransform(this.currentTransform());
        p.getPath().applyTo(this);
        if (!this.tryRasterizeComplex(p)) {
            this.currentNode().add(p);
        }

        this.popTransform();
    }

    @Override
    public final void visitPageStart(PageInfo2 page) {
        PageInfo2 p = new PageInfo2(page.getSize(), page.getOrigin(), page.getScale());
        // Drops all nodes built so far, so the page becomes the root that applyTo returns. The
        // transform stack is left as it is.
        this.nodeStack.clear();
        this.nodeStack.push(p);
    }

    @Override
    public final void visitStreamObject(PdfStreamObject im) {
        // A null result from the filter means the image is left out.
        if (ImageFilter.applyFilter(im, this, this.renderer, this.currentTransform()) == null) {
            return;
        }
        // Only zero skew on both axes counts as flat. Flat images are placed directly, while
        // skewed ones are rasterized when possible.
        boolean flatTexture = MathUtil.isZero(this.currentTransform().getSkewY())
                && MathUtil.isZero(this.currentTransform().getSkewX());
        if (!flatTexture && this.context.isRasterEnabled()) {
            this.renderShape(im);
        } else {
            if (!flatTexture) {
                this.warnNotRasterized();
            }

            this.addTransformedImage(im, flatTexture);
        }
    }

    @Override
    public final void visitTextShape(TextShape text) {
        // Locked text is skipped. Other text is added as a copy that stores the combined matrix.
        if (text.isLocked()) {
            return;
        }
        this.pushTransform(text.getCurrent());
        TextShape t = (TextShape) text.copyState();
        t.setCurrent(this.currentTransform().copy());
        this.currentNode().add(t);
        this.popTransform();
    }

    /**
     * Pops the group and its matrix together, matching the two pushes in pushGroup.
     */
    private void popNode() {
        this.nodeStack.pop();
        this.transformStack.pop();
    }

    private void popTransform() {
        this.transformStack.pop();
    }

    private void warnNotRasterized() {
        this.context.getLogger().report(2, 13, "Element with complex transformation has not been rasterized. Rendering may be incorrect.");
    }
}
