package app.layout;

/**
 * The style provider of a chart view (PageView.getToolbar / getStyleProvider): the chart style
 * number (c:style, 1 to 48; 2 is the default) the view's parts take their default formats from.
 * Reset with the chart; disposing it detaches it from the view.
 */
class ToolbarModel implements StyleProvider {

    static final int DEFAULT_STYLE = 2;

    private PageView owner;

    private int style = DEFAULT_STYLE;

    ToolbarModel(PageView owner) {
        this.owner = owner;
    }

    PageView getOwner() {
        return this.owner;
    }

    int getStyle() {
        return this.style;
    }

    /** Sets the chart style; values outside 1 to 48 fall back to the default. */
    void setStyle(int style) {
        this.style = style < 1 || style > 48 ? DEFAULT_STYLE : style;
    }

    @Override
    public void reset() {
        this.style = DEFAULT_STYLE;
    }

    @Override
    public void dispose() {
        this.owner = null;
    }
}
