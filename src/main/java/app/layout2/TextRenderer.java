package app.layout2;

/**
 * A chart style entry of the render context (HandlerRegistry2) that has no default formatting of
 * its own, like ColorMixer: one empty entry, registered under 1, serves every page count.
 */
final class TextRenderer extends LayoutBase {
    private static StyleTable3 defaultStyles = new StyleTable3();

    static {
        TextRenderer.defaultStyles.setStyle(1, new ScaleEntry(null, null, null));
    }

    TextRenderer(final RenderContext context) {
        super(context);
        this.setOptions(TextRenderer.defaultStyles.getStyle(context.getPageCount()));
    }
}
