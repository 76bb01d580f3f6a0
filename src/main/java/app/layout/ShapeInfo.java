package app.layout;

/**
 * One chart group of a chart: a chart type and the series drawn with it, on the primary or the
 * secondary axes. The groups of a chart sit in its ChartGroupList.
 */
class ShapeInfo {

    /** The list the group belongs to. */
    final ChartGroupList owner;

    /** The chart type code (see ChartTypes). */
    private int type;

    private boolean secondary;

    /** Format options of the group (the chart-group record's flags). */
    private boolean varyColors;
    private boolean invertedColors;
    private boolean shadow;
    private boolean labels;
    private boolean reversed;
    private boolean legendEntry = true;
    private boolean autoScale;

    /** The chart sub-type (stacked, 100% ...) and the style flags (smoothed lines ...). */
    private short subtype;
    private short styleFlags;

    /** Marker size in points and bubble size scale in percent. */
    private int markerSize = 5;
    private int bubbleScale = 100;

    ShapeInfo(ChartGroupList owner) {
        this.owner = owner;
    }

    /** The key groups are sorted by (SortedRecordList): the chart type code. */
    int sortKey() {
        return this.type;
    }

    /** The flag SortedRecordList orders equal keys by: whether the group is on the secondary axes. */
    boolean hasFlag() {
        return this.secondary;
    }

    ShapeInfo(ChartGroupList owner, int type, boolean secondary) {
        this.owner = owner;
        this.type = type;
        this.secondary = secondary;
    }

    int getType() {
        return this.type;
    }

    /** Switches the group to another chart type; its series stay in it. */
    void changeType(int type) {
        this.type = type;
    }

    /** Whether the group is drawn on the secondary axes. */
    boolean isSecondary() {
        return this.secondary;
    }

    void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /** The group's position in its chart's group list; -1 when it is not in it. */
    int getGroupIndex() {
        for (int i = 0; i < this.owner.size(); i++) {
            if (this.owner.getGroup(i) == this) {
                return i;
            }
        }
        return -1;
    }

    /** Takes over the type, the axis choice and the format options of source. */
    void copyFrom(ShapeInfo source, Object context) {
        this.type = source.type;
        this.secondary = source.secondary;
        this.varyColors = source.varyColors;
        this.invertedColors = source.invertedColors;
        this.shadow = source.shadow;
        this.flagged = source.flagged;
        this.firstSliceAngle = source.firstSliceAngle;
        this.holeSize = source.holeSize;
        this.leaderLines = source.leaderLines;
        this.labels = source.labels;
        this.reversed = source.reversed;
        this.legendEntry = source.legendEntry;
        this.autoScale = source.autoScale;
        this.subtype = source.subtype;
        this.styleFlags = source.styleFlags;
        this.markerSize = source.markerSize;
        this.bubbleScale = source.bubbleScale;
    }

    /** The group's id: its position in the chart's group list. */
    int getGroupId() {
        return getGroupIndex();
    }

    /** How many chart groups the chart has. */
    int getGroupCount() {
        return this.owner.size();
    }

    /** The axis group the series are drawn on: 1 the secondary axes, 0 the primary. */
    int getAxisGroup() {
        return this.secondary ? 1 : 0;
    }

    /** Whether each data point gets its own colour. */
    boolean isVaryColors() {
        return this.varyColors;
    }

    void setVaryColors(boolean varyColors) {
        this.varyColors = varyColors;
    }

    /** Whether negative values are drawn with inverted colours. */
    boolean isInvertedColors() {
        return this.invertedColors;
    }

    void setInvertedColors(boolean invertedColors) {
        this.invertedColors = invertedColors;
    }

    boolean isShadow() {
        return this.shadow;
    }

    void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /**
     * Whether a surface group is drawn with 3-D Phong shading (the Surf record's second flag bit,
     * FlagsRecord5); off by default, nothing reads it from a file yet.
     */
    private boolean flagged;

    boolean isFlagged() {
        return this.flagged;
    }

    /*
     * The pie settings of a pie or doughnut group (the Pie record, HandshakeHeader): the angle of
     * the first slice in degrees (0 by default), the doughnut hole size in percent of the diameter
     * (0: a pie) and whether leader lines are shown (on by default, as a new pie writes them).
     */
    private int firstSliceAngle;
    private int holeSize;
    private boolean leaderLines = true;

    /** The angle of the first slice in degrees. */
    int getFirstValue() {
        return this.firstSliceAngle;
    }

    /** The doughnut hole size in percent; 0 for a pie. */
    int getSecondValue() {
        return this.holeSize;
    }

    /** Whether leader lines are shown. */
    boolean isSecondFlagSet() {
        return this.leaderLines;
    }

    /** Whether the group's data points show labels. */
    boolean hasLabels() {
        return this.labels;
    }

    void setLabels(boolean labels) {
        this.labels = labels;
    }

    /** Whether the series are drawn in reverse order. */
    boolean isReversed() {
        return this.reversed;
    }

    void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /** Whether the group's series get legend entries; true by default. */
    boolean hasLegendEntry() {
        return this.legendEntry;
    }

    void setLegendEntry(boolean legendEntry) {
        this.legendEntry = legendEntry;
    }

    boolean isAutoScale() {
        return this.autoScale;
    }

    void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    short getSubtype() {
        return this.subtype;
    }

    void setSubtype(short subtype) {
        this.subtype = subtype;
    }

    short getStyleFlags() {
        return this.styleFlags;
    }

    void setStyleFlags(short styleFlags) {
        this.styleFlags = styleFlags;
    }

    /** Marker size in points; 5 by default. */
    int getMarkerSize() {
        return this.markerSize;
    }

    void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    /** Bubble size scale in percent; 100 by default. */
    int getBubbleScale() {
        return this.bubbleScale;
    }

    void setBubbleScale(int bubbleScale) {
        this.bubbleScale = bubbleScale;
    }

    /**
     * The formatting the group's series start from (the chart-group defaults a series copies when
     * it makes its own); null until asked for with getSeriesDefaults.
     */
    private ShapeProperties seriesDefaults;

    /** The group's data table format, which a series copies when it makes its own table. */
    CellValueFormat valueFormat;

    /** The group's drop lines / series range, data-point, data-label and title elements; made on first use. */
    private ChartElement2 seriesRange;
    private ChartElement2 dataPointFormat;
    private ChartElement2 dataLabelShape;
    private ChartElement2 titleShape;

    /** The group's series defaults, created empty on first use. */
    ShapeProperties getSeriesDefaults() {
        if (this.seriesDefaults == null) {
            this.seriesDefaults = new ShapeProperties(this);
        }
        return this.seriesDefaults;
    }

    /** The group's series defaults, or null when none were set. */
    ShapeProperties peekSeriesDefaults() {
        return this.seriesDefaults;
    }

    /** The group list the group belongs to. */
    ChartGroupList getParent() {
        return this.owner;
    }

    /** The chart the group belongs to. */
    ChartModel getChart() {
        return this.owner.getChart();
    }

    ChartModel getParentChart() {
        return this.owner.getChart();
    }

    /** The number of the chart's series drawn with this group. */
    int getSeriesCount() {
        ChartModel chart = this.getChart();
        if (chart == null) {
            return 0;
        }
        SeriesCollection series = chart.getSeries();
        int count = 0;
        for (int i = 0; i < series.getCount(); i++) {
            if (series.get(i).getChartGroup() == this) {
                count++;
            }
        }
        return count;
    }

    ChartElement2 getSeriesRange() {
        if (this.seriesRange == null) {
            this.seriesRange = new ChartElement2(this.getChart(), this);
        }
        return this.seriesRange;
    }

    ChartElement2 getDataPointFormat() {
        if (this.dataPointFormat == null) {
            this.dataPointFormat = new ChartElement2(this.getChart(), this);
        }
        return this.dataPointFormat;
    }

    ChartElement2 getDataLabelShape() {
        if (this.dataLabelShape == null) {
            this.dataLabelShape = new ChartElement2(this.getChart(), this);
        }
        return this.dataLabelShape;
    }

    ChartElement2 getTitleShape() {
        if (this.titleShape == null) {
            this.titleShape = new ChartElement2(this.getChart(), this);
        }
        return this.titleShape;
    }

    /** True for the chart's first group while it still has the type a new chart starts with (0) and no series defaults. */
    boolean isDefault() {
        return this.type == 0 && this.seriesDefaults == null;
    }

    /** The positions (in the chart's series list) of the series drawn with this group. */
    int[] getIndexes() {
        ChartModel chart = this.getChart();
        if (chart == null) {
            return new int[0];
        }
        SeriesCollection series = chart.getSeries();
        int[] indexes = new int[this.getSeriesCount()];
        int n = 0;
        for (int i = 0; i < series.getCount() && n < indexes.length; i++) {
            if (series.get(i).getChartGroup() == this) {
                indexes[n++] = i;
            }
        }
        return indexes;
    }

    /** The group's chart type (the type code ChartTypes tests). */
    int getGroupType() {
        return this.type;
    }

    int getTypeCode() {
        return this.type;
    }

    /** The kind of values the group plots; 0 (plain values) unless set. */
    private int dataType;

    int getDataType() {
        return this.dataType;
    }

    void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** The bubble size scale as a factor (bubbleScale percent / 100). */
    double getScale() {
        return this.bubbleScale / 100.0;
    }

    /** Whether the group's horizontal axis is a category axis (true unless set otherwise). */
    private boolean categoryAxis = true;

    boolean isCategoryAxis() {
        return this.categoryAxis;
    }

    void setCategoryAxis(boolean categoryAxis) {
        this.categoryAxis = categoryAxis;
    }

    /** The group's border elements by side (ElementState kinds 12-15), each made on first use. */
    private final ChartElement2[] borders = new ChartElement2[8];

    private ChartElement2 border(int slot) {
        if (this.borders[slot] == null) {
            this.borders[slot] = new ChartElement2(this.getChart(), this);
        }
        return this.borders[slot];
    }

    ChartElement2 getTopStartBorder() {
        return this.border(0);
    }

    ChartElement2 getTopEndBorder() {
        return this.border(1);
    }

    ChartElement2 getBottomStartBorder() {
        return this.border(2);
    }

    ChartElement2 getBottomEndBorder() {
        return this.border(3);
    }

    ChartElement2 getLeftStartBorder() {
        return this.border(4);
    }

    ChartElement2 getLeftEndBorder() {
        return this.border(5);
    }

    ChartElement2 getRightStartBorder() {
        return this.border(6);
    }

    ChartElement2 getRightEndBorder() {
        return this.border(7);
    }

    /** The number format of the group's values; null (the source cells' format) unless set. */
    private PatternFormat formatCollection;

    /** The number format of the group's data labels; null (the source cells' format) unless set. */
    private PatternFormat labelPattern;

    PatternFormat getFormatCollection() {
        return this.formatCollection;
    }

    PatternFormat getLabelPattern() {
        return this.labelPattern;
    }
}
