package app.layout;

/**
 * A sparkline group of a sheet (BrtBeginSparklineGroup / x14:sparklineGroup): the sparkline type
 * (as the reader sets it; the XLSB reader starts every group at 1), how empty cells are drawn
 * (0 gap, 1 zero, 2 span -- the byte after the line weight), the line weight in points, the
 * colours of the series and of its marked points (negative, axis, markers, first, last, high,
 * low; null when the record clears them), the vertical axis minimum and maximum kinds (0 per
 * sparkline, 1 the same for the group, 2 custom: manualMin / manualMax), the option bits as read
 * (flags; bit 0: the horizontal axis is a date axis whose range is formula) and the sparklines.
 */
class SparklineGroup {

    /** The sheet's list of sparkline groups this group belongs to. */
    final SparklineGroupList owner;

    /** The option bits of the record as read; bit 0 = a date axis (formula holds its range). */
    int flags;

    /** The date axis range formula as read; null when the axis is not a date axis. */
    byte[] formula;

    /** The custom vertical axis minimum, read when getMinAxisType() is 2. */
    double manualMin;

    /** The custom vertical axis maximum, read when getMaxAxisType() is 2. */
    double manualMax;

    private int type;

    private int emptyCellsMode;

    private double lineWeight = 0.75;

    private int minAxisType;

    private int maxAxisType;

    private Shape2 seriesColor;

    private Shape2 negativeColor;

    private Shape2 axisColor;

    private Shape2 markersColor;

    private Shape2 firstColor;

    private Shape2 lastColor;

    private Shape2 highColor;

    private Shape2 lowColor;

    private final SparklineList sparklines = new SparklineList(this);

    SparklineGroup(SparklineGroupList owner) {
        this.owner = owner;
    }

    SparklineList getSparklines() {
        return this.sparklines;
    }

    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    int getEmptyCellsMode() {
        return this.emptyCellsMode;
    }

    void setEmptyCellsMode(int emptyCellsMode) {
        this.emptyCellsMode = emptyCellsMode;
    }

    double getLineWeight() {
        return this.lineWeight;
    }

    void setLineWeight(double lineWeight) {
        this.lineWeight = lineWeight;
    }

    /** The vertical axis minimum kind: 0 per sparkline, 1 shared by the group, 2 custom (manualMin). */
    int getMinAxisType() {
        return this.minAxisType;
    }

    void setMinAxisType(int minAxisType) {
        this.minAxisType = minAxisType;
    }

    /** The vertical axis maximum kind: 0 per sparkline, 1 shared by the group, 2 custom (manualMax). */
    int getMaxAxisType() {
        return this.maxAxisType;
    }

    void setMaxAxisType(int maxAxisType) {
        this.maxAxisType = maxAxisType;
    }

    /** Whether the horizontal axis is a date axis (flags bit 0). */
    boolean isDateAxis() {
        return (this.flags & 0x01) != 0;
    }

    Shape2 getSeriesColor() {
        return this.seriesColor;
    }

    void setSeriesColor(Shape2 seriesColor) {
        this.seriesColor = seriesColor;
    }

    Shape2 getNegativeColor() {
        return this.negativeColor;
    }

    void setNegativeColor(Shape2 negativeColor) {
        this.negativeColor = negativeColor;
    }

    Shape2 getAxisColor() {
        return this.axisColor;
    }

    void setAxisColor(Shape2 axisColor) {
        this.axisColor = axisColor;
    }

    Shape2 getMarkersColor() {
        return this.markersColor;
    }

    void setMarkersColor(Shape2 markersColor) {
        this.markersColor = markersColor;
    }

    Shape2 getFirstColor() {
        return this.firstColor;
    }

    void setFirstColor(Shape2 firstColor) {
        this.firstColor = firstColor;
    }

    Shape2 getLastColor() {
        return this.lastColor;
    }

    void setLastColor(Shape2 lastColor) {
        this.lastColor = lastColor;
    }

    Shape2 getHighColor() {
        return this.highColor;
    }

    void setHighColor(Shape2 highColor) {
        this.highColor = highColor;
    }

    Shape2 getLowColor() {
        return this.lowColor;
    }

    void setLowColor(Shape2 lowColor) {
        this.lowColor = lowColor;
    }
}
