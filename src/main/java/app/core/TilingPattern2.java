/*
 * Writes a gradient as a PDF shading pattern, adding a mask pattern when any gradient colour is
 * not fully opaque. The paint pattern supplies the reference and the mask is exposed through
 * createResource. accept tells whether a new gradient can reuse this object.
 */
package app.core;

final class TilingPattern2 extends
    NamedElement {

    /**
     * The gradient this object was built from, compared in accept.
     */
    private BoxElement colorSpace;
    private ShadingPattern paintHolder;
    /**
     * Null when every colour has alpha 255.
     */
    private ShadingPattern2 maskHolder;

    public TilingPattern2(PdfDocument d, String suffix, BoxElement cp, Rectangle area) {
        super(d, suffix);
        this.colorSpace = cp;
        this.paintHolder = createPaint(d, cp);
        this.maskHolder = createMask(d, cp, area);
    }

    /**
     * Checks the two end colours when there are no stops, otherwise every stop; a stop with alpha
     * 128 makes it true.
     */
    private static boolean hasTransparency(BoxElement cp) {
        if (cp.getStops() == null) {
            return cp.getStartColor().getAlpha() != 255 || cp.getEndColor().getAlpha() != 255;
        } else {
            GradientStop[] stops = cp.getStops();
            for (GradientStop p : stops) {
                if (p.getColor().getAlpha() != 255) {
                    return true;
                }
            }

            return false;
        }
    }

    private static ShadingPattern createPaint(PdfDocument d, BoxElement cp) {
        return new ShadingPattern(d, ImageStream.create(d, cp), PointPacker.toPackedCoords(cp)[0], PointPacker.toPackedCoords(cp)[1], ColorSpace.getDefault(), createContent(cp, d));
    }

    private static ShadingPattern2 createMask(PdfDocument d, BoxElement cp, Rectangle area) {
        return hasTransparency(cp) ? ShadingPattern2.create(d, cp, area) : null;
    }

    @Override
    public final boolean accept(Template pattern) {
        // A pattern with a mask is never reused.
        if (this.maskHolder != null) {
            return false;
        } else {
            BoxElement cp = Casts.cast(pattern, BoxElement.class);
            if (cp == null) {
                return false;
            } else if (!FloatMatrix.exactEquals(createContent(cp, this.document), this.paintHolder.getMatrix())) {
                return false;
            } else {
                return BoxComparator.areEqual(this.colorSpace, cp, false);
            }
        }
    }

    @Override
    public final void write(PageWriter writer) {
        this.paintHolder.writeObject(writer);
        if (this.maskHolder != null) {
            this.maskHolder.writeObject(writer);
        }
    }

    @Override
    public final ShadingPattern2 createResource() {
        // Null when no mask was needed.
        return this.maskHolder;
    }

    @Override
    public final String getReference() {
        return this.paintHolder.getReference();
    }
}
