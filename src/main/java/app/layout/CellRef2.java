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

    /*
     * The point's marker and line formats, made on first use like a series' text properties
     * (TextProps): the two line formats of the marker and the formats of its two ends.
     */
    private ActorHandle primaryRange;
    private ActorHandle secondaryRange;
    private ChartElement2 startBorder;
    private ChartElement2 endBorder;

    private ChartModel chart() {
        return this.series.getChartCollection().getParentChart();
    }

    /** The series the point belongs to. */
    NumberUtil4 getParent() {
        return this.series;
    }

    /** Whether the point draws a line by default: its series does (line and scatter groups). */
    boolean hasDefaultLine() {
        return this.series.hasDefaultLine();
    }

    /** The chart type code of the record the point's format is written with: its series'. */
    int getRefType() {
        return this.series.getChartTypeCode();
    }

    ActorHandle getPrimaryRange() {
        if (this.primaryRange == null) {
            this.primaryRange = new ActorHandle(this.chart(), this);
        }
        return this.primaryRange;
    }

    ActorHandle getSecondaryRange() {
        if (this.secondaryRange == null) {
            this.secondaryRange = new ActorHandle(this.chart(), this);
        }
        return this.secondaryRange;
    }

    ChartElement2 getStartBorder() {
        if (this.startBorder == null) {
            this.startBorder = new ChartElement2(this.chart(), this);
        }
        return this.startBorder;
    }

    ChartElement2 getEndBorder() {
        if (this.endBorder == null) {
            this.endBorder = new ChartElement2(this.chart(), this);
        }
        return this.endBorder;
    }

    /**
     * Makes this point a copy of source (a point of another series, copied with the series):
     * hidden, its format and the area, line and border formats it has made; mapper moves the
     * references of the copied formats.
     */
    void copyFrom(CellRef2 source, ReferenceMapper mapper) {
        this.hidden = source.hidden;
        if (source.format != null) {
            this.getFormat().copyAllFrom(source.format, mapper);
        }
        if (source.primaryRange != null) {
            this.getPrimaryRange().copyFrom(source.primaryRange, mapper);
        }
        if (source.secondaryRange != null) {
            this.getSecondaryRange().copyFrom(source.secondaryRange, mapper);
        }
        if (source.startBorder != null) {
            this.getStartBorder().copyFrom(source.startBorder, mapper);
        }
        if (source.endBorder != null) {
            this.getEndBorder().copyFrom(source.endBorder, mapper);
        }
    }
}
