package app.layout2;

import java.util.ArrayList;

/**
 * One chart:series element of an ODF chart: its chart type, the axis it is drawn against, the
 * cell ranges of its name and values, its data points and data label. The style name (getName)
 * selects the series' graphic options.
 */
final class SeriesModel extends ChartHolder {
    private int chartType;
    private String attachedAxis;
    private String labelAddress;
    private String valuesAddress;
    private String domain;
    private PlaceholderShape dataLabel;
    private ListState defaultPoint;
    private ArrayList<ListState> dataPoints = new ArrayList<ListState>();

    SeriesModel(RuleIndex context) {
        super(context);
    }

    final int getChartType() {
        return this.chartType;
    }

    final void setChartType(int value) {
        this.chartType = value;
    }

    /**
     * Sets the name of the series' graphic style (as setName).
     */
    final void setStyleName(String value) {
        this.setName(value);
    }

    /**
     * The name of the axis the series is drawn against (chart:attached-axis), or null.
     */
    final String getSeriesName() {
        return this.attachedAxis;
    }

    /**
     * Series drawn against the same axis form one group; null for the primary axis.
     */
    final String getGroupName() {
        return this.attachedAxis;
    }

    final void setAttachedAxis(String value) {
        this.attachedAxis = value;
    }

    /**
     * The cell that holds the series name, or null.
     */
    final String getLabelAddress() {
        return this.labelAddress;
    }

    final void setLabelAddress(String value) {
        this.labelAddress = value;
    }

    /**
     * The cell range of the series values, or null.
     */
    final String getValuesRef() {
        return this.valuesAddress;
    }

    final void setValuesAddress(String value) {
        this.valuesAddress = value;
    }

    /**
     * The cell range of the category (x) values, or null.
     */
    final String getDomain() {
        return this.domain;
    }

    final void setDomain(String value) {
        this.domain = value;
    }

    /**
     * The data label settings of the series, or null.
     */
    final PlaceholderShape getLabelOptions() {
        return this.dataLabel;
    }

    final void setDataLabel(PlaceholderShape value) {
        this.dataLabel = value;
    }

    /**
     * The data points read for the series, in document order.
     */
    final ArrayList<ListState> getDataPoints() {
        return this.dataPoints;
    }

    final ArrayList<ListState> getPoints() {
        return this.dataPoints;
    }

    /**
     * The point every data point starts from: it carries the series' own style. Made on first use.
     */
    final ListState getDefaultPoint() {
        if (this.defaultPoint == null) {
            this.defaultPoint = new ListState(this.context);
            this.defaultPoint.setName(this.getName());
        }
        return this.defaultPoint;
    }

    /**
     * The graphic options of the series (its style), or null.
     */
    final ShapeContextHolder getOptions() {
        return this.getChart();
    }

    /**
     * The cell that holds the series name (as getLabelAddress).
     */
    final String getNameRef() {
        return this.labelAddress;
    }
}
