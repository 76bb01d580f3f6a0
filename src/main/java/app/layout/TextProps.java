package app.layout;

import app.core.Color2;

/**
 * The marker format of a series or data-point format (ShapeProperties): the marker type, its
 * position/size setting, and its foreground (line) and background (fill) colours. NumberUtil4
 * hands it out as the series' data-label format; the chart-type defaults reset it (applyType).
 */
class TextProps {

    /** The series, point or chart group the format belongs to. */
    final Object owner;

    /** The data format the marker format is part of. */
    final ShapeProperties parent;

    /** The marker type (0 automatic; SeriesCollection sets 4 and 5 for stock-chart series). */
    private int type;

    /** The marker placement setting (0 automatic, 5 for the line and area types that hide it). */
    private int position;

    /** The marker line and fill colours; null = automatic. */
    private Color2 foregroundColor;
    private Color2 backgroundColor;

    /** The chart type the defaults were last applied for; -1 before any. */
    private int chartType = -1;

    /** The marker's line and fill, the second line, and the borders at its two ends; made on first use. */
    private ActorHandle primaryRange;
    private ActorHandle secondaryRange;
    private ChartElement2 startBorder;
    private ChartElement2 endBorder;

    TextProps(Object owner, ShapeProperties parent) {
        this.owner = owner;
        this.parent = parent;
    }

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    int getPosition() {
        return this.position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    Color2 getForegroundColor() {
        return this.foregroundColor;
    }

    void setForegroundColor(Color2 color) {
        this.foregroundColor = color;
    }

    Color2 getBackgroundColor() {
        return this.backgroundColor;
    }

    void setBackgroundColor(Color2 color) {
        this.backgroundColor = color;
    }

    int getChartType() {
        return this.chartType;
    }

    /**
     * Resets the format to the defaults of a chart type (ShapeProperties.dispatchType passes the
     * record's chart type): automatic marker type, placement and colours.
     */
    void applyType(int chartType) {
        this.chartType = chartType;
        this.type = 0;
        this.position = 0;
        this.foregroundColor = null;
        this.backgroundColor = null;
    }

    /** Takes over the settings of source (the group defaults a series starts from). */
    void copyFrom(TextProps source, ReferenceMapper mapper) {
        if (source == null) {
            return;
        }
        this.type = source.type;
        this.position = source.position;
        this.foregroundColor = source.foregroundColor;
        this.backgroundColor = source.backgroundColor;
        this.chartType = source.chartType;
    }

    private ChartModel chart() {
        return this.parent == null ? null : this.parent.resolveContext();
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

    /** The marker's line (made like ShapeProperties' line props, on first use). */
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
}
