package app.core;

/**
 * The raster cache of a renderer that may not draw bitmaps (a disabled draw state): it takes no
 * raster operation, so a blit it is asked about is reported unsupported, and it draws nothing.
 * Shared; its methods keep no state.
 */
final class EmptyFontSource implements FontSource2 {
    static final EmptyFontSource INSTANCE = new EmptyFontSource();

    private EmptyFontSource() {
    }

    @Override
    public PdfStreamObject loadGlyph(AbstractBox box, Rectangle rect, int flags) {
        return null;
    }

    @Override
    public void applyStyle(ErrorListener para, GeometryHandler constraint) {
    }

    @Override
    public boolean setFlag(int matcher, boolean enableMatcher) {
        return false;
    }

    @Override
    public void addListener(SparseArray<PackageCursor> ctx) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void beforeRender(Document document) {
    }

    @Override
    public void afterRender(Document document) {
    }

    @Override
    public void finish() {
    }
}
