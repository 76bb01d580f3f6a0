package app.layout;

/**
 * The marker of a sheet-view chart element (DataPoint.getMarker, a point style's marker): its
 * shape as LayoutHelper.drawMarker draws it (1 none, 2 diamond, 3 square, ... 11 picture), its
 * size in pixels (0: automatic, sized from the legend key), its fill and its outline.
 */
class SymbolSpec {

    /** The largest marker size a chart takes, in points. */
    static final float MAX_SIZE = 72f;

    private int shape = 2;

    private int size;

    private final ChartSeriesBase fill;

    private final CssIdentCheck outline;

    SymbolSpec(ImageChartBuilder owner) {
        this.fill = new ChartSeriesBase(owner);
        this.outline = new CssIdentCheck(owner);
    }

    int getShape() {
        return this.shape;
    }

    int getSize() {
        return this.size;
    }

    void setSize(int size) {
        this.size = size;
    }

    ChartSeriesBase getFill() {
        return this.fill;
    }

    CssIdentCheck getOutline() {
        return this.outline;
    }

    /** Whether other is drawn the same: shape, size, fill and outline. */
    boolean sameAs(SymbolSpec other) {
        return other != null && this.shape == other.shape && this.size == other.size
                && this.fill.isEquivalentTo(other.fill) && this.outline.sameAs(other.outline);
    }
}
