package app.layout;

/**
 * The back surface of a chart view (PageView's scroll state): a wall-like area with a fill and a
 * border line of its own, cleared with the other surfaces when the chart is reset, and the view's
 * resource owner (FormatInfo.getResourceOwner): closing it releases the fill.
 */
class ScrollState implements ResourceOwner, ImageAccess {

    private final PageView owner;

    /** The area's fill; kind 4 = a surface fill, as for the walls. */
    private final Renderer fill;

    /** The area's border line. */
    private final ConnectorShape border;

    private boolean released;

    ScrollState(PageView owner) {
        this.owner = owner;
        this.fill = new Renderer(owner, this, 4);
        this.border = new ConnectorShape(owner, 6);
    }

    PageView getOwner() {
        return this.owner;
    }

    Renderer getFill() {
        return this.fill;
    }

    ConnectorShape getBorder() {
        return this.border;
    }

    @Override
    public void close() {
        dispose();
    }

    /** Releases the fill once; later calls do nothing. */
    @Override
    public void dispose() {
        if (!this.released) {
            this.released = true;
            this.fill.dispose();
        }
    }
}
