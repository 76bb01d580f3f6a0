package app.core;

/**
 * Font resource for an OpenType font with CFF outlines: the glyphs in use are cut out of the CFF
 * table and written back into an OpenType font.
 */
public final class TrueTypePathBuilder extends FontResources {
    private final boolean rawOutlines;

    /**
     * @param font        the font program
     * @param rawOutlines writeTo gives the bare CFF data (as a PDF FontFile3 stream holds it)
     *                    instead of a whole OpenType font
     */
    public TrueTypePathBuilder(FontProgram font, boolean rawOutlines) {
        super(font);
        this.rawOutlines = rawOutlines;
        this.initialize();
    }

    @Override
    public final void writeTo(ByteSink2 sink) {
        new TrueTypeSubsetter().subsetCffToStream(this.getFont(), this.getGlyphs(), sink, this.rawOutlines, new KeyedBlobWriter());
    }

    @Override
    public final void writeTables(ByteSink2 sink) {
        new TrueTypeSubsetter().subsetCffToStream(this.getFont(), this.getGlyphs(), sink, false, new ResourceArchive());
    }

    @Override
    public final void writeKeyedTables(ByteSink2 sink) {
        new TrueTypeSubsetter().subsetCffToStream(this.getFont(), this.getGlyphs(), sink, false, new KeyedBlobWriter());
    }

    @Override
    public final boolean isStandard() {
        return false;
    }
}
