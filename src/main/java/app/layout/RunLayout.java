package app.layout;

/**
 * The up or down bars of a chart group (ElementNode2's header run = up bars, footer run = down
 * bars; line and stock charts draw them between the first and last series): each bar set has an
 * outline and a fill, kept as chart elements of their own kinds (14 and 16 for the up bars, 15 and
 * 17 for the down bars). The fill is what getLineFormat gives: ElementNode2 colours the down bars'
 * fill with the default line colour, the up bars keep the automatic fill.
 */
class RunLayout {

    private final PageView page;

    /** The chart group the bars belong to. */
    private final Object owner;

    /** The element kind of the bars' outline. */
    private final int lineKind;

    /** The element kind of the bars' fill. */
    private final int fillKind;

    private Renderer fill;

    private boolean disposed;

    RunLayout(PageView page, Object owner, int lineKind, int fillKind) {
        this.page = page;
        this.owner = owner;
        this.lineKind = lineKind;
        this.fillKind = fillKind;
        this.fill = new Renderer(page, this, fillKind);
    }

    /** The bars' fill (its colour, gradient or pattern). */
    Renderer getLineFormat() {
        return this.fill;
    }

    /** Back to the automatic fill; the object itself is kept. */
    void reset() {
        this.fill.resetFormat();
    }

    void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.fill.dispose();
    }
}
