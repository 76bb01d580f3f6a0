package app.layout;

/**
 * A data point of a chart series (DataSeries2): the value it plots, the cell value it was read
 * from (a number, text, or an error such as "#N/A") with its type, its number format and whether
 * the value is a date, its order on the category axis, the limit a zoom scales, and whether it is
 * hidden. SpacingKind adds the point's formats.
 */
abstract class ChartPoint {

    /** The value the point plots. */
    protected double yValue;

    /** The cell value the point was read from, and its type: 0 number, 1 text, 2 error. */
    private Object valueBuffer;
    private int valueType;

    private boolean hidden;

    /** The point's limit (a positive extent the chart zoom scales); 0 when there is none. */
    private double limit;

    /** The point's position on the category axis (the order points are sorted in). */
    private double order;

    /** The number format of the value, and whether it shows a date. */
    private String format;
    private boolean date;

    ChartPoint() {
    }

    double getValue() {
        return this.yValue;
    }

    void setValue(double value) {
        this.yValue = value;
    }

    /** The value as a number (the plotted value). */
    double getNumericValue() {
        return this.yValue;
    }

    Object getValueBuffer() {
        return this.valueBuffer;
    }

    int getValueType() {
        return this.valueType;
    }

    /** Stores the cell value the point was read from and its type (0 number, 1 text, 2 error). */
    void setValueBuffer(Object value, int type) {
        this.valueBuffer = value;
        this.valueType = type;
    }

    /** The error value of the point (type 2), or null. */
    Object getError() {
        return this.valueType == 2 ? this.valueBuffer : null;
    }

    /** The cell value as text; the plotted number when there is no cell value. */
    String getValueText() {
        return this.valueBuffer != null ? BuilderResults.asString(this.valueBuffer) : String.valueOf(this.yValue);
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    double getLimit() {
        return this.limit;
    }

    void setLimit(double limit) {
        this.limit = limit;
    }

    double getOrder() {
        return this.order;
    }

    void setOrder(double order) {
        this.order = order;
    }

    String getFormat() {
        return this.format;
    }

    void setFormat(String format) {
        this.format = format;
    }

    boolean isDate() {
        return this.date;
    }

    void setDate(boolean date) {
        this.date = date;
    }

    /** Drops what a layout derived for the point: the zoomed limit. */
    void resetAll() {
        this.limit = 0.0;
    }

    /** The point's text format state, made on first use by the subclass. */
    public abstract ScheduleState updateState();

    public abstract ConnectorShape getParagraphSource();

    /** The series the point belongs to. */
    public abstract NodeTree getParentNode();

    /** Called by the series the point is added to. */
    abstract void setParent(DataSeries2 parent);

    public abstract CellFormat getEffectSource();

    public abstract StyleSource getStyleSource();

    /** Releases the point's formats; a plain point holds none. */
    public void dispose() {
    }
}
