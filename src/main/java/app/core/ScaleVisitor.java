package app.core;

/**
 * A visitor that scales the geometry of the content it visits by a common factor. Each object is scaled at most once per
 * pass.
 *
 */
public final class ScaleVisitor extends ContentVisitor implements ValueChecker {

    /**
     * The scaling factor.
     */
    private float scale;
    /**
     * The objects already scaled during the current pass.
     */
    private UniqueSet<Object> visited = new UniqueSet<>();
    /**
     * {@code true} if font layouts are scaled.
     */
    private boolean scaleEnabled = true;
    /**
     * {@code true} if path shape matrices are conjugated by the factor rather than scaled.
     */
    private boolean uniformScale;

    /**
     * Scales the given document by a uniform scaling factor.
     *
     * @param chart the document to be scaled.
     * @param zoom the scaling factor.
     */
    public final void applyScale(Document chart, final double zoom) {

        // The double factor is narrowed to float, and uniformScale becomes false.
        setScale(chart, (float) zoom, false);
    }

    /** Same as {@link #applyScaleRatio(Document, int, int)}. */
    public final void apply(Document chart, final int width, final int height) {
        applyScaleRatio(chart, width, height);
    }

    /**
     * Scales the given document by {@code height / width}.
     *
     * @param chart the document to be scaled.
     * @param width the divisor of the ratio.
     * @param height the dividend of the ratio.
     */
    public final void applyScaleRatio(Document chart, final int width, final int height) {

        // height is cast to float before dividing, which avoids integer division: width 200 and
        // height 150 give 0.75. A width of 0 gives Infinity, or NaN when height is also 0.
        setScale(chart, (float) height / width, true);
    }

    /**
     * Null operation.
     */
    @Override
    public final boolean checkPath(Path2 visitor) {
        return true;
    }

    /**
     * Null operation.
     */
    @Override
    public final boolean verifyPath(Path2 visitor) {
        return true;
    }

    // ======================================================
    // Internal methods
    // ======================================================
    /**
     * Returns a copy of {@code matrix} scaled by the factor and then by its inverse.
     *
     * @param matrix the matrix, or {@code null}.
     * @return the new matrix, or {@code null} if {@code matrix} is {@code null}.
     */
    private FloatMatrix conjugateScale(FloatMatrix matrix) {

        if (matrix == null) {

            return null;
        }

        // Only the copy is changed; the caller's matrix, which other objects may share, stays as
        // it is.
        matrix = matrix.copy();
        matrix.scale(scale, scale, 1);
        matrix.scale(1 / scale, 1 / scale, 0);

        return matrix;
    }

    /**
     * Returns a new rectangle whose four values are those of {@code rectangle} multiplied by {@code scaleFactor}.
     *
     * @param rectangle the rectangle.
     * @param scaleFactor the scaling factor.
     * @return the scaled rectangle.
     */
    public static Rectangle scaleRectangle(Rectangle rectangle, float scaleFactor) {

        // Position and size are both multiplied, so scaling is about the origin: (10, 20, 30, 40)
        // by 2 gives (20, 40, 60, 80).
        return new Rectangle(
                rectangle.getX() * scaleFactor,
                (rectangle.getY() * scaleFactor),
                rectangle.getWidth() * scaleFactor,
                rectangle.getHeight() * scaleFactor);
    }

    /**
     * Scales {@code rectangle} by the current factor.
     *
     * @param rectangle the rectangle.
     * @return the scaled rectangle.
     */
    private Rectangle scaleRect(Rectangle rectangle) {

        return scaleRectangle(rectangle, scale);
    }

    /**
     * Scales both halves of a value packed by {@link FloatPacker}.
     *
     * @param point the packed value.
     * @return the scaled packed value.
     */
    private long scalePacked(final long point) {

        // The (int) cast keeps the low 32 bits, which are read as float bits; the high half comes
        // from FloatPacker.highFloat.
        return FloatPacker.pack(Float.intBitsToFloat((int) point) * scale, FloatPacker.highFloat(point) * scale);
    }

    /**
     * Scales {@code rectangle} by {@code numerator / denominator}.
     *
     * @param rectangle the rectangle.
     * @param numerator the dividend of the factor.
     * @param denominator the divisor of the factor.
     * @return the scaled rectangle.
     */
    public static Rectangle scale(Rectangle rectangle, final int numerator, final int denominator) {
        return scaleRectangle(rectangle, (float) numerator / denominator);
    }

    /**
     * Scales {@code rectangle} by {@code 1 / width}.
     *
     * @param rectangle the rectangle.
     * @param width the divisor.
     * @param height not used.
     * @return the scaled rectangle.
     */
    public static Rectangle unscaleRectangle(Rectangle rectangle, final int width, final int height) {


        // For example, width 4 gives a factor of 0.25.
        return scaleRectangle(rectangle, 1f / width);
    }

    /**
     * Scales both coordinates of a point packed by {@link PackedPoint}.
     *
     * @param point the packed point.
     * @return the scaled packed point.
     */
    private long scalePackedPoint(final long point) {

        // Same split as scalePacked, with PackedPoint.getY reading the high half.
        return PackedPoint.pack(Float.intBitsToFloat((int) point) * scale, PackedPoint.getY(point) * scale);
    }

    /**
     * Scales the given font layout, if enabled.
     *
     * @param font the font layout.
     */
    private void scaleFontLayout(FontLayout font) {

        // The font is recorded as visited even when scaleEnabled is false.
        if (markVisited(font)) {

            return;
        }

        if (scaleEnabled) {

            font.scale(scale);
        }
    }

    /**
     * Scales the width of the given stroke and its brush.
     *
     * @param stroke the stroke.
     */
    private void scaleStroke(StrokeStyle stroke) {

        if (markVisited(stroke)) {

            return;
        }

        stroke.setWidth(stroke.getWidth() * scale);
        // The brush checks its own visited mark, so a brush shared by several strokes is scaled
        // once.
        scalePattern(stroke.getBrush());
    }

    /**
     * Scales the given pattern according to its type.
     *
     * @param pattern the pattern, or {@code null}.
     */
    private void scalePattern(Template pattern) {

        if (pattern == null) {

            return;
        }

        if (markVisited(pattern)) {

            return;
        }

        // Any type value other than these four leaves the pattern unchanged. In case 5, the
        // content is traversed with this visitor and shares its visited set.
        switch (pattern.getValue()) {

            case 5:
                ((TilingPattern)pattern).setMatrix(
                        conjugateScale(((TilingPattern)pattern).getMatrix()));
                ((TilingPattern)pattern).setOrigin(
                        scalePackedPoint(((TilingPattern)pattern).getOrigin()));
                ((TilingPattern)pattern).getContent().applyTo(this);
                break;
            case 4:
                ((TransformableShape)pattern).setMatrix(
                        conjugateScale(((TransformableShape)pattern).getMatrix()));
                break;
            case 2:
                // In this branch the matrix must be non-null; it is copied before being scaled, so
                // a shared matrix is not changed.
                if (uniformScale) {

                    ((PathShape)pattern).setMatrix(
                            conjugateScale(((PathShape)pattern).getMatrix()));
                } else {

                    ((PathShape)pattern).setMatrix(((PathShape)pattern).getMatrix().copy());

                    ((PathShape)pattern).getMatrix().scale(scale, scale, 1);
                }

                break;
            case 3:
                ((BoxElement)pattern).setMatrix(
                        conjugateScale(((BoxElement)pattern).getMatrix()));
                ((BoxElement)pattern).setBounds(
                        scaleRect(((BoxElement)pattern).getBounds()));
                break;
        }
    }

    /**
     * Returns a copy of {@code param} with its rectangle scaled.
     *
     * @param param the value, or {@code null}.
     * @return the scaled copy, or {@code null} if {@code param} is {@code null}.
     */
    private Transformable scaleTransformable(Transformable param) {

        if (param == null) {

            return null;
        }

        param = param.copy();
        param.setTransform(scaleRect(param.getTransform()));

        return param;
    }

    /**
     * Sets the scaling factor and scales the given content, unless the factor is about 1.
     *
     * @param content the content to be scaled.
     * @param scale the scaling factor.
     * @param uniform stored in {@link #uniformScale}.
     */
    private void setScale(
            Document content,
            final float scale,
            final boolean uniform) {

        // A factor near 1 returns at once: scale and uniformScale keep their old values, and
        // visited is not cleared.
        if (MathUtil.nearlyEquals(scale, 1)) {

            return;
        }

        // Clearing visited first lets objects scaled in an earlier pass be scaled again.
        visited.clear();
        this.scale = scale;
        uniformScale = uniform;
        // accept drives the visit callbacks below, which read scale and uniformScale, so both must
        // be set first.
        content.accept(this);
    }

    /**
     * Returns {@code true} if {@code obj} was already visited.
     * Otherwise, it records it.
     *
     * @param obj the object to be scaled.
     * @return {@code true} if already visited.
     */
    private boolean markVisited(Object obj) {

        if (visited.contains(obj)) {

            return true;
        }

        visited.add(obj);

        return false;
    }

    // ======================================================
    // ContentVisitor subclass methods
    // ======================================================
    @Override
    public final void visitStyledTextRun(StyledTextRun content) {

        if (markVisited(content)) {

            return;
        }

        content.setHandle(scaleRect(content.getHandle()));
    }

    @Override
    public final void visitAnimatedShape(AnimatedShape content) {

        if (markVisited(content)) {

            return;
        }

        content.setHandle(scaleRect(content.getHandle()));
    }

    /**
     * Replaces the matrix of the given element with a pure scaling matrix.
     *
     * @param content the element.
     */
    @Override
    public final void visitRenderItem(RenderItem content) {

        float _scale;

        if (markVisited(content)) {

            return;
        }

        _scale = scale;
        // Replaces the element's matrix instead of multiplying it; with scale 2 the new matrix is
        // (2, 0, 0, 2, 0, 0).
        content.setTransform(new FloatMatrix(_scale, 0, 0, _scale, 0, 0));

        return;
    }

    @Override
    public final void visitSymbolText(SymbolText content) {

        if (markVisited(content)) {

            return;
        }

        content.setHandle(scaleRect(content.getHandle()));
    }

    @Override
    public final void visitStyledText(StyledText content) {

        if (markVisited(content)) {

            return;
        }

        content.setHandle(scaleRect(content.getHandle()));
    }

    @Override
    public final void beginOptions(Options values) {

        if (markVisited(values)) {

            return;
        }

        // The clip is copied before scaling, so a clip shared elsewhere is not changed.
        values.setCurrent(
                conjugateScale(values.getCurrent()));
        values.setClip(
                scaleTransformable(values.getClip()));
        if (values.getPublicKey() != null) {

            values.getPublicKey().applyTo(this);
        }

        return;
    }

    @Override
    public final boolean checkColor(PackedColor content) {

        if (markVisited(content)) {

            return true;
        }

        // All four points are scaled as packed points.
        content.set(
                scalePackedPoint(content.getFirstRaw()),
                scalePackedPoint(content.getSecond()),
                scalePackedPoint(content.getThird()),
                scalePackedPoint(content.getFourthRaw()));

        return true;
    }

    @Override
    public final void visitFontNameKey(FontNameKey content) {

        if (markVisited(content)) {

            return;
        }

        content.setPosition(
                scalePackedPoint(content.getPosition()));
    }

    @Override
    public final boolean checkSegment(LineSegment content) {

        if (markVisited(content)) {

            return true;
        }

        // Each point is replaced in place in the segment's own list.
        for (int i = 0; i < ((LineSegment)content).getPoints().size(); ++i) {

            ((LineSegment)content).getPoints().set(i, scalePackedPoint(
                    ((LineSegment)content).getPoints().get(i)));
        }

        return true;
    }

    @Override
    public final void visitTaggedValue(TaggedValue content) {

        if (markVisited(content)) {

            return;
        }

        content.setOffset(scalePackedPoint(content.getOffset()));
    }

    @Override
    public final void visitPathElement(PathElement content) {

        if (markVisited(content)) {

            return;
        }

        // Order: matrix, stroke, clip, the public key's content, then the path. Nested items check
        // their own visited marks.
        content.setCurrent(conjugateScale(content.getCurrent()));
        if (((PathElement)content).getState() != null) {

            scaleStroke(((PathElement)content).getState());
        }

        if (((PathElement)content).getClip() != null) {

            scalePattern(((PathElement)content).getClip());
        }

        if (((PathElement)content).getPublicKey() != null) {

            ((PathElement)content).getPublicKey().applyTo(this);
        }

        ((PathElement)content).getPath().applyTo(this);
    }

    @Override
    public final void visitTextShape(TextShape content) {

        if (markVisited(content)) {

            return;
        }

        // The public key's content is traversed before this shape's matrix is replaced.
        if (content.getPublicKey() != null) {

            content.getPublicKey().applyTo(this);
        }

        content.setCurrent(conjugateScale(content.getCurrent()));
        if (content.getFont() != null) {

            scaleFontLayout(content.getFont());
        }

        // The position is scaled as a point and the size as a packed pair.
        content.setPosition(scalePackedPoint(content.getPosition()));
        content.setSpacing(scalePacked(content.getSpacing()));
    }

    @Override
    public final void visitStreamObject(PdfStreamObject content) {

        if (markVisited(content)) {

            return;
        }

        content.setObjectNumber(scalePackedPoint(content.getPosition()));
        content.setGeneration(scalePacked(content.getSize()));
    }
}
