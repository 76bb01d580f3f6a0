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

    /**
     * Places the chart title (the view's label) centred at the top of the chart area, 10 pixels
     * below its edge (the gap the legend keeps to the margins too), sized to its measured text
     * and at most 80% of the area wide. The title then takes room above the plot area. A hidden
     * or empty title takes none (0 high).
     */
    void layout(LabelWidget title, Rect2 area) {
        LabelGraphic graphic = title.getLabel();
        if (!title.isVisible() || "".equals(title.getText())) {
            this.shown = false;
            this.rulers.leftRuler.setSize(new IntSize(0, 0));
            return;
        }

        IntSize size = title.measureBounds(new Size(area.getWidth() * 0.8F, area.getHeight() / 2.0F));
        int x = area.getX() + (area.getWidth() - size.getWidth()) / 2;
        int y = area.getY() + 10;
        graphic.left = x;
        graphic.top = y;
        graphic.width = size.getWidth();
        graphic.height = size.getHeight();
        this.rulers.leftRuler.setX(x);
        this.rulers.leftRuler.setY(y);
        this.rulers.leftRuler.setSize(size);
        this.rulers.refresh();
        this.shown = true;
    }
}
