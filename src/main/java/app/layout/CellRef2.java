package app.layout;

/**
 * One data point of a chart series: the series it belongs to, its index among the series
 * values, and its own format (data label, fill and line), which is made when first asked for.
 */
class CellRef2 {
    NumberUtil4 series;
    /** The index of the point among the values of its series. */
    int index;
    private CellValueFormat format;
    private boolean hidden;

    CellRef2(NumberUtil4 series, int index) {
        this.series = series;
        this.index = index;
    }

    NumberUtil4 getSeries() {
        return this.series;
    }

    /** The chart type the point is drawn with: its series' chart type. */
    int getType() {
        return this.series.getChartTypeId();
    }

    /** The point's own format; made, owned by this point, when the point has none yet. */
    CellValueFormat getFormat() {
        if (this.format == null) {
            this.format = new CellValueFormat(this, this.series.getChartCollection().getParentChart());
        }
        return this.format;
    }

    /** The point's own format, or null when it has none. */
    CellValueFormat peekFormat() {
        return this.format;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
