package app.layout;

/**
 * How one point of a sheet-view chart element is drawn (DataPoint.getPointStyles, getDefaultStyle):
 * its area fill, its outline and its marker.
 */
class PointStyle {

    private final ChartSeriesBase fill;

    private final CssIdentCheck outline;

    private final SymbolSpec marker;

    /** The chart element the point belongs to. */
    private final DataPoint owner;

    PointStyle(DataPoint owner, ChartSeriesBase fill, CssIdentCheck outline, SymbolSpec marker) {
        this.owner = owner;
        this.fill = fill;
        this.outline = outline;
        this.marker = marker;
    }

    ChartSeriesBase getFill() {
        return this.fill;
    }

    CssIdentCheck getOutline() {
        return this.outline;
    }

    SymbolSpec getMarker() {
        return this.marker;
    }

    DataPoint getOwner() {
        return this.owner;
    }
}
