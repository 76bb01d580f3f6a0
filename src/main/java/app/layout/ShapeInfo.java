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
}
