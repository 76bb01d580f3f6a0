package app.layout;

/**
 * One of the five grid parts of a sheet view (ImageChartBuilder): 0 the row header, 1 the cells,
 * 2 the column header, 3 the footer grid and 4 the footer view; the axis settings it carries are
 * CanvasBase's. reset marks the part for a new layout; a disposed part is detached from its view.
 */
class GridView extends CanvasBase {

    private ImageChartBuilder owner;

    /** 0 row header, 1 cells, 2 column header, 3 footer grid, 4 footer view. */
    final int part;

    GridView(ImageChartBuilder owner, int part) {
        this.owner = owner;
        this.part = part;
        this.enabled = true;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    /** Drops the laid-out state: the part is laid out again when the view is next painted. */
    void reset() {
        this.setDirty(true);
    }

    @Override
    public void dispose() {
        this.owner = null;
    }

    /** The axis line of the part and its gridlines. */
    private final CssIdentCheck axisLine;

    private final CssIdentCheck gridLines;

    {
        this.axisLine = new CssIdentCheck(null);
        this.gridLines = new CssIdentCheck(null);
    }

    CssIdentCheck getAxisLine() {
        return this.axisLine;
    }

    CssIdentCheck getGridLines() {
        return this.gridLines;
    }

    /** The resolution of the canvas the part is drawn on (its view's host), in whole dots per inch; 96 without one. */
    int getDpi() {
        return this.owner == null || this.owner.getHost() == null ? 96 : (int) this.owner.getHost().getDpi();
    }

    /** Lays the part out anew when the view is next painted. */
    void refresh() {
        this.reset();
    }
}
