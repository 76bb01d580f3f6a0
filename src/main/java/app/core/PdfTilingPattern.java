package app.core;

/**
 * Represents a tiling pattern resource that can be used as a fill or stroke pattern
 * in PDF documents.
 * <p>
 * This class writes the PDF pattern object that defines a repeating pattern
 * with a bounding box, step size, transformation matrix and resource
 * dictionary.
 * </p>
 *
 * @see PdfStreamObject2
 * @see ContentPainter
 * @see FloatMatrix
 */
final class PdfTilingPattern extends PdfStreamObject2 {
    /**
     * Tile size: width in the low 32 bits, height in the high 32 bits.
     */
    private long tileSize = 0;
    /**
     * The transformation matrix defining the pattern space to default user space mapping.
     */
    private FloatMatrix transform;
    /**
     * Resource dictionary for the pattern.
     */
    private PageResources resources;
    /**
     * Content writer for the pattern's content operations.
     */
    private ContentPainter patternResources;

    /**
     * Creates a new tiling pattern with the specified properties.
     *
     * @param context       the document context
     * @param transform     the transformation matrix for the pattern
     * @param tileSize      tile width (low 32 bits) and height (high 32 bits)
     */
    PdfTilingPattern(final PdfDocument context, final FloatMatrix transform, final long tileSize) {
        super(context);
        this.tileSize = tileSize;
        this.transform = transform;
        this.resources = new PageResources(context);
        // The painter draws into the same PageResources that writeDictionaryEntries emits as
        // /Resources. Every resource the pattern content uses therefore appears in that
        // dictionary.
        patternResources = new ContentPainter(getDocument(), resources, this);
    }

    /**
     * Gets the transformation matrix for this pattern.
     *
     * @return the transform matrix
     */
    public final FloatMatrix getTransform() {
        return transform;
    }

    /**
     * Gets the content writer for writing pattern content operations.
     *
     * @return the content writer for the pattern
     */
    public final ContentPainter getPatternResources() {
        return patternResources;
    }

    /**
     * Writes the pattern's dictionary entries to the PDF.
     *
     * @param writer the PDF writer
     */
    @Override
    final void writeDictionaryEntries(final PdfWriter writer) {
        writer.putString("/Type", "/Pattern");
        writer.putInt("/PatternType", 1);
        writer.putInt("/PaintType", 1);
        // PaintType 1 is a colored pattern whose cell supplies its own colors. TilingType 3 means
        // constant spacing with faster tiling.
        writer.putInt("/TilingType", 3);
        // Width is the low 32 bits and height the high 32; >>> avoids sign fill. Example: (20L <<
        // 32) | 10 gives a step of 10 by 20. Step and BBox use the same size, so cells abut with
        // no gap or overlap.
        int xStep = (int) (tileSize);
        int yStep = (int) (tileSize >>> 32);
        int maxX = (int) (tileSize);
        int maxY = (int) (tileSize >>> 32);
        writer.putRectangle("/BBox", new Rectangle(0.0F, 0.0F, maxX, maxY));
        writer.putInt("/XStep", xStep);
        writer.putInt("/YStep", yStep);
        writer.putKey("/Resources");
        resources.writeResources(writer);
        writer.putMatrix("/Matrix", transform);
    }

}
