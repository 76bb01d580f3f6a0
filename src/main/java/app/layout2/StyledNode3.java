/*
 * Gives each new node the shared default style for its context's page count. With only style 1
 * defined, every count from 1 to 48 resolves to it, and any other count throws.
 */
package app.layout2;

final class StyledNode3 extends LayoutBase {
    private static StyleTable3 defaultStyles;
    
    static {
        StyledNode3.defaultStyles = new StyleTable3();
        StyledNode3.defaultStyles.setStyle(1, new ScaleEntry(null, null, null));
    }
    
    StyledNode3(final RenderContext context) {
        super(context);
        this.setOptions(StyledNode3.defaultStyles.getStyle(context.getPageCount()));
    }
}
