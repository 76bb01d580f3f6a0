package app.layout;

/**
 * Where the chart title sits, as the legend layout reads it (PageView.getPager()): whether the
 * title takes room above the plot area (isWrapping), whether it is laid over the chart instead
 * (isAligned: a legend is then centred on the whole height), and the title's box (getRulers(),
 * whose leftRuler is the title's position and size; 0 high while the title is not laid out).
 */
class PageTitleBox {

    private final PlotArea rulers;

    private boolean shown;

    private boolean overlay;

    PageTitleBox(PageView view) {
        this.rulers = new PlotArea(view, this, 0, 12);
    }

    /** Whether the chart shows a title above the plot area. */
    boolean isWrapping() {
        return this.shown;
    }

    /** Whether the title is laid over the chart rather than beside it. */
    boolean isAligned() {
        return this.overlay;
    }

    PlotArea getRulers() {
        return this.rulers;
    }
}
