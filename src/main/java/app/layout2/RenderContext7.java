/*
 * Holds the render state passed between layout steps as plain fields with getters and setters,
 * plus fallbacks for theme, layout and format. When one of those three is unset, its getter asks a
 * LazyStyleSource that is built once, on first need, from the current body and the host node's
 * layout engine. The body should therefore be set before the first fallback read.
 */
package app.layout2;

import app.core.ChildList;

final class RenderContext7 implements RenderState2, ContentProvider {
    private GraphicsState3 theme;
    private StyleSnapshot layout;
    private StyleCollection2 format;
    private ChildList<DocumentPart> listeners;
    private LayoutBox3 settings;
    private CustomGeometry palette;
    private ChartProperties style;

    private ShapeGeometry2 region;
    private StyleSet body;

    private LazyStyleSource cache;

    /**
     * Starts fully opaque at 0xff until setAlpha changes it.
     */
    private int alpha = 0xff;
    private DocumentNode2 host;

    /**
     * The host supplies the layout engine for the fallback source.
     */
    RenderContext7(DocumentNode2 node) {
        host = node;
    }

    /**
     * The source captures body when it is created; later setBody calls do not rebuild it.
     */
    private LazyStyleSource ensureCache() {
        if (cache == null) {
            cache = new LazyStyleSource(body, host.getLayoutEngine());
        }
        return cache;
    }

    @Override
    public final StyleSet getBody() {
        return body;
    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void setSettings(LayoutBox3 settings) {
        this.settings = settings;
    }

    @Override
    public final void setPalette(CustomGeometry palette) {
        this.palette = palette;
    }

    @Override
    public final ShapeGeometry2 getRegion() {
        return region;
    }

    @Override
    public final ChartProperties getStyle() {
        return style;
    }

    @Override
    public final void setBody(StyleSet body) {
        this.body = body;
    }

    @Override
    public final ChildList<DocumentPart> getListeners() {
        return listeners;
    }

    @Override
    public final void setListeners(ChildList<DocumentPart> listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void setRegion(ShapeGeometry2 region) {
        this.region = region;
    }

    @Override
    public final GraphicsState3 getTheme() {
        // The fallback is not stored, so a later setTheme still takes priority; getLayout behaves
        // the same way.
        return theme != null ? theme : ensureCache().getFill();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void setTheme(GraphicsState3 theme) {
        this.theme = theme;
    }

    @Override
    public final StyleSnapshot getLayout() {
        return layout != null ? layout : ensureCache().getStroke();
    }

    @Override
    public final LayoutBox3 getSettings() {
        return settings;
    }

    @Override
    public final void setLayout(StyleSnapshot layout) {
        this.layout = layout;
    }

    @Override
    public final StyleCollection2 getFormat() {
        // Unlike theme and layout, a fallback that is found is stored in format, so later reads
        // skip the source; a null fallback is retried on the next call.
        if (format == null && ensureCache().getLayout() != null) {
            format = ensureCache().getLayout();
        }
        return format;
    }

    @Override
    public final CustomGeometry getPalette() {
        return palette;
    }

    @Override
    public final void setFormat(StyleCollection2 format) {
        this.format = format;
    }

    @Override
    public final void setStyle(ChartProperties style) {
        this.style = style;
    }
}
