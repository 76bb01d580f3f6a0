package app.core;

/**
 * Font resource that gives the CFF outlines of the glyphs in use as bare CFF data, whatever
 * outlines the font program has; its table writers give an OpenType font with that CFF table.
 */
public final class CffPathBuilder extends FontResources {

    public CffPathBuilder(FontProgram font) {
        super(font);
        this.initialize();
    }

    @Override
    public final void writeTo(ByteSink2 sink) {
        new TrueTypeSubsetter().subsetCffToStream(this.getFont(), this.getGlyphs(), sink, true, new KeyedBlobWriter());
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
        return true;
    }
}
