package app.layout;

/**
 * The box a chart's legend is drawn in (ChartLayoutBox's component): where the legend sits on the
 * chart and how big it is (leftRuler, in pixels), the inner area its entries are laid out and
 * clipped to (plotRect), its manual position in 1/4000 of the chart area when it has one, and the
 * font its entries default to. kind and textKind are the chart element kinds of the box (10, the
 * legend) and of its text (12).
 */
class PlotArea implements ChartComponent {

    /** The width of the legend frame that plotRect lies inside. */
    private static final int BORDER = 1;

    private final PageView chart;

    /** The chart element the box belongs to. */
    private final Object owner;

    private final int kind;

    private final int textKind;

    /** The legend's position and size on the chart. */
    final Rect2 leftRuler = new Rect2();

    /** The area inside the legend frame that the entries are laid out in. */
    final Rect2 plotRect = new Rect2();

    /** The manual position (x, y) of the legend in 1/4000 of the chart area (CHARTPOS / manualLayout). */
    private float columnWidth;

    private float rowHeight;

    /** Whether the legend has a manual size (entries are fitted into it instead of sizing it). */
    private boolean fixedSize;

    /** The narrowest the legend symbol column may be. */
    private float minWidth;

    private DrawingFont font;

    private boolean disposed;

    PlotArea(PageView chart, Object owner, int kind, int textKind) {
        this.chart = chart;
        this.owner = owner;
        this.kind = kind;
        this.textKind = textKind;
    }

    /** The chart view the legend is laid out on. */
    PageView getBuilder() {
        return this.chart;
    }

    PageView getChart() {
        return this.chart;
    }

    /** Recomputes the inner area from the box: the box less its frame on every side. */
    void refresh() {
        int inset = Math.min(BORDER, Math.min(this.leftRuler.getWidth(), this.leftRuler.getHeight()) / 2);
        this.plotRect.setX(this.leftRuler.getX() + inset);
        this.plotRect.setY(this.leftRuler.getY() + inset);
        this.plotRect.setSize(new IntSize(this.leftRuler.getWidth() - 2 * inset, this.leftRuler.getHeight() - 2 * inset));
    }

    /** Makes the inner area current before the entries are laid out in it. */
    void prepareLayout() {
        refresh();
    }

    boolean isFixedSize() {
        return this.fixedSize;
    }

    /** The size the box was last given. */
    IntSize getCachedSize() {
        return this.leftRuler.getSize();
    }

    /** The manual x position in 1/4000 of the chart area. */
    float getColumnWidth() {
        return this.columnWidth;
    }

    /** The manual y position in 1/4000 of the chart area. */
    float getRowHeight() {
        return this.rowHeight;
    }

    /** The manual x position in pixels within the chart's margins. */
    float getAnchorX() {
        return this.columnWidth * this.chart.getMargins().getWidth() / 4000.0F;
    }

    /** The manual y position in pixels within the chart's margins. */
    float getAnchorY() {
        return this.rowHeight * this.chart.getMargins().getHeight() / 4000.0F;
    }

    float getMinWidth() {
        return this.minWidth;
    }

    /** The legend has no title of its own. */
    String getTitle() {
        return null;
    }

    /** The font the entries default to: the legend's own, else the chart's. */
    DrawingFont getFont() {
        return this.font != null ? this.font : this.chart.getGroup();
    }

    /** Back to an unplaced box without a manual position, size or font. */
    void reset() {
        this.leftRuler.setX(0);
        this.leftRuler.setY(0);
        this.leftRuler.setSize(new IntSize(0, 0));
        refresh();
        this.columnWidth = 0;
        this.rowHeight = 0;
        this.fixedSize = false;
        this.font = null;
    }

    void dispose() {
        this.disposed = true;
        this.font = null;
    }
}
