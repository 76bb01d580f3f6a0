/*
 * Builds the PDF tiling pattern of a hatch brush from the hatch mask cached under a key, and hands
 * writing and referencing to that tile; this element matches no other template.
 */
package app.core;

/**
 * The PDF tiling pattern resource of a hatch brush: an 8 by 8 tile filled with the hatch mask.
 */
final class HatchTilingPattern extends NamedElement {
    private PdfTilingPattern tile;

    public HatchTilingPattern(PdfDocument document, String name, KeyedValue key) {
        super(document, name);
        // The unit scale, concatenated with the viewer transform when the settings set one,
        // becomes the pattern matrix.
        float scale = (float)CoordinateCodec.scale(1.0);
        FloatMatrix transform = new FloatMatrix(scale, 0f, 0f, scale, 0f, 0f);
        if(document.getSettings().getViewerSettings().getTransform() != null) {
            transform.concat(document.getSettings().getViewerSettings().getTransform(), 1);
        }

        this.tile = new PdfTilingPattern(document, transform, LongOps.fromInts(8, 8));
        byte[] quadCache = HatchMaskCache.getMask(key);
        // The matrix scales the mask by 8 in x and y, the tile's 8 by 8 size.
        this.tile.getPatternResources().addEntry(quadCache, new FloatMatrix(((float)8), 0f, 0f, ((float)8), 0f, 0f), null, this.tile.getTransform());
    }

    @Override
    public final boolean accept(Template pattern) {
        return false;
    }

    @Override
    public final void write(PageWriter pageWriter) {
        // The pattern's object and reference both come from the tile.
        this.tile.writeObject(pageWriter);
    }

    @Override
    public final ShadingPattern2 createResource() {
        return null;
    }

    @Override
    public final String getReference() {
        return this.tile.getReference();
    }
}
