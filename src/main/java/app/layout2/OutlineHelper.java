package app.layout2;

/**
 * A chart style entry of the render context (HandlerRegistry2) that has no default formatting of
 * its own, like ColorMixer: one empty entry, registered under 1, serves every page count.
 */
final class OutlineHelper extends LayoutBase {
    private static StyleTable3 defaultStyles = new StyleTable3();

    static {
        OutlineHelper.defaultStyles.setStyle(1, new ScaleEntry(null, null, null));
    }

    OutlineHelper(final RenderContext context) {
        super(context);
        this.setOptions(OutlineHelper.defaultStyles.getStyle(context.getPageCount()));
    }
}
