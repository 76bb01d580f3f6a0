package app.layout2;

/**
 * A chart style entry of the render context (HandlerRegistry2) that has no default formatting of
 * its own: one empty entry, registered under 1, serves every page count.
 */
final class CubicSegment extends LayoutBase {
    private static StyleTable3 defaultStyles = new StyleTable3();

    static {
        CubicSegment.defaultStyles.setStyle(1, new ScaleEntry(null, null, null));
    }

    CubicSegment(final RenderContext context) {
        super(context);
        this.setOptions(CubicSegment.defaultStyles.getStyle(context.getPageCount()));
    }
}
