package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a series associated with a chart.
 */
class DataSeries implements ChartRenderable {

    /**
     * The format of the series.
     */
    private ConnectorShape format;

    /**
     * The scale (0.0 = auto) for this series.
     */
    private double scale;

    /**
     * The row count for the legend entries.
     */
    private int rowCount;

    /**
     * Number of columns
     */
    private int columns;

    /**
     * Enabled value for the legend.
     */
    private boolean enabled;

    /**
     * Visiblity value for the legend.
     */
    private boolean visible;

    /**
     * Primary axis items for this series.
     */
    private List primaryItems;

    /**
     * Secondary axis items for this series.
     */
    private List secondaryItems;

    /**
     * The shapes in this series;
     */
    List shapes;

    /**
     * May be null; resolveSymbol then returns null instead of asking a builder for defaults.
     */
    private ElementNode2 owner;

    /**
     * Creates a series using the supplied <code>VectorChartBuilder</code> to set up
     * its default format.
     *
     * @param chartBuilder the chart.
     * @param owner the owner of the series (may be null).
     */
    public DataSeries(PageView chartBuilder, ElementNode2 owner) {
        // Defaults are a visible, enabled legend entry with two rows and one column, and a scale
        // of 0.0, which the field comment gives as automatic.
        primaryItems = new ArrayList();
        secondaryItems = new ArrayList();
        visible = true;
        shapes = new ArrayList();
        format = new ConnectorShape(chartBuilder, 18);
        this.owner = owner;
        scale = 0.0;
        rowCount = 2;
        columns = 1;
        enabled = true;
    }

    /**
     * Collects the values of the visible data points of the series.
     *
     * @param seriesData the series data.
     * @param count the number of data points in the series.
     * @return The values.
     */
    private double[] collectValues(DataSeries2 seriesData, int count) {
        // Null and hidden points are skipped, so the result can be shorter than count; with every
        // point hidden it is empty.
        ArrayList values = new ArrayList();
        ChartPoint dataPoint;
        for (int i = 0; i < count; i++) {
            dataPoint = seriesData.pointAt(i);
            if (dataPoint == null || dataPoint.isHidden()) {
                continue;
            }
            ListUtil.addTo(values, dataPoint.getValue());
        }
        double vals[] = new double[values.size()];
        for(int n = 0; n < values.size(); n++){
            // The cast requires each collected value to be a Double; any other type throws
            // ClassCastException.
            vals[n] = (Double) values.get(n);
        }
        return vals;
    }

    /**
     * Adds additional secondary items to the series.
     *
     * @param itemList the list.
     */
    @Override
    public void addSecondaryItems(ArrayList itemList) {
        // Items are appended in iteration order after those already held, and duplicates are kept.
        for (Object item : itemList) {
            secondaryItems.add(item);
        }
    }

    /**
     * Returns the format for the line shape.
     *
     * @return The format for the line shape.
     */
    @Override
    public MotionBody getStyle() {
        return format;
    }

    /**
     * Sets the row count for the entries in the chart's legend.
     *
     * @param value the row count.
     */
    @Override
    public void setRowCount(int value) {
        this.rowCount = value;
    }

    /**
     * Sets the number of columns for the entries in the chart's legend.
     *
     * @param value the number of columns.
     */
    @Override
    public void setColumns(int value) {
        this.columns = value;
    }

    /**
     * Adds additional primary items to the series.
     *
     * @param itemList the list.
     */
    @Override
    public void addPrimaryItems(ArrayList itemList) {
        for (Object item : itemList) {
            primaryItems.add(item);
        }
    }

    /**
     * Computes the standard error for the series.
     *
     * @param seriesData the series data.
     * @param count the number of data points in the series.
     */
    double computeStandardError(DataSeries2 seriesData, int count) {
        // Only visible points count. For example, a deviation of 3.0 over 9 values gives 3.0 / 3 =
        // 1.0. With no visible points the divisor is 0.0, and double division yields NaN or
        // infinity rather than throwing.
        double values[] = collectValues(seriesData, count);
        double stdDev = ArrayStats.stdDev(values, 0, values.length);
        double stdError = stdDev / Math.sqrt(values.length);
        return stdError;
    }

    /**
     * Returns a value suitable for error bar calcuations.
     *
     * @param value the value.
     * @return The numeric value, or 0 for unsupported types.
     */
    double numericValue(Object value) {
        if (value == null) {
            return 0.0;
        }
        // Only type codes 3, 9 and 14 are converted; null and every other type yield 0.
        int type = TypeCodes.typeCodeFor(value.getClass());
        switch (type) {
            case 3:
            case 9:
            case 14:
                return AngleMath.toDouble(value);
            default:
                return 0;
        }
    }

    /**
     * Sets the flag for the legend enabled state.
     *
     * @param flag the flag.
     */
    @Override
    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    /**
     * Returns the format for each shape in the series.
     *
     * @return The format.
     */
    ConnectorShape getFormat() {
        return this.format;
    }

    /**
     * Sets the flag for the legend visible state.
     *
     * @param flag the flag.
     */
    @Override
    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    /**
     * Adds a shape to the series.
     *
     * @param shape the shape to add.
     * @param x the x-coordinate of the anchor.
     * @param y the y-coordinate of the anchor.
     */
    void addShape(Point shape, float x, float y) {
        // Each shape is stored wrapped with its anchor coordinates, in the order added.
        AnchorPoint anchorPoint = new AnchorPoint(shape, x, y);
        shapes.add(anchorPoint);
    }

    /**
     * Returns the scale.
     *
     * @return The scale.
     */
    public double getScale() {
        return this.scale;
    }

    /**
     * Returns the row count.
     *
     * @return The row count.
     */
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Sets the scaling for the series.
     *
     * @param value the scaling value.
     */
    @Override
    public void setScale(double value) {
        this.scale = value;
    }

    /**
     * Returns the primary data items.
     *
     * @return The primary data items.
     */
    public List getPrimaryItems() {
        // This is the live list, not a copy, so changes made through it alter the series.
        return this.primaryItems;
    }

    /**
     * Returns the secondary data items.
     *
     * @return The secondary data items.
     */
    public List getSecondaryItems() {
        return this.secondaryItems;
    }

    /**
     * Returns the columns.
     *
     * @return the columnns.
     */
    public int getColumns() {
        return this.columns;
    }

    /**
     * Returns the flag that indicates whether or not this series is enabled in the
     * chart's legend.
     *
     * @return A boolean.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns the flag that indicates whether or not this series appears in the
     * chart's legend.
     *
     * @return A boolean.
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns the shape that determines the defaults for this series.
     *
     * @return The shape.
     */
    ScrollBar resolveSymbol() {
        if (this.owner == null) {
            return null;
        }
        
        PageView chartBuilder = this.owner.getContext();
        // The owner's dirty flag chooses between the footer and vertical bars or the title and
        // horizontal bars; the enabled flag then picks the first of each pair.
        boolean dirty = this.owner.isDirtyFlag();
        if (dirty) {
            if (this.enabled) {
                return chartBuilder.getFooterBar();
            }
            else {
                return chartBuilder.getVerticalBar();
            }
        }
        else {
            if (this.enabled) {
                return chartBuilder.getTitleBar();
            }
            else {
                return chartBuilder.getHorizontalBar();
            }
        }
    }
}
