package app.layout;

/**
 * A switchable format element of a chart (the fill of a shape's properties, a series' trendline,
 * a border): the chart it belongs to, the object that owns it, and whether it is shown and
 * enabled. Setting either marks the element as changed from its defaults, which is what makes the
 * owner's layout refresh.
 */
class ChartElement2 {
    /** The chart the element belongs to. */
    private final ChartModel chart;
    /** The series, point or shape properties that own the element. */
    private final Object owner;
    private boolean visible = true;
    private boolean enabled = true;
    /** Set once a property was set: the element no longer has only its defaults. */
    private boolean changed;
    /**
     * The line weight as the binary format's LINEFORMAT index: -1 hairline, 0 single, 1 double,
     * 2 triple.
     */
    private int weightIndex;
    /** The line width in points (0.75 for a new XLSX trendline); 0 when not set. */
    private double weight;

    ChartElement2(ChartModel chart, Object owner) {
        this.chart = chart;
        this.owner = owner;
    }

    ChartModel getChart() {
        return this.chart;
    }

    Object getOwner() {
        return this.owner;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
        this.changed = true;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.changed = true;
    }

    int getWeightIndex() {
        return this.weightIndex;
    }

    void setWeightIndex(int weightIndex) {
        this.weightIndex = weightIndex;
        this.changed = true;
    }

    double getWeight() {
        return this.weight;
    }

    void setWeight(double weight) {
        this.weight = weight;
        this.changed = true;
    }

    /** Whether a property was set since the element was made with its defaults. */
    boolean isChanged() {
        return this.changed;
    }

    /**
     * Takes the settings of source. The element holds no indexes into its workbook, so the
     * mapper between source's workbook and this one is not needed.
     */
    void copyFrom(ChartElement2 source, ReferenceMapper mapper) {
        this.visible = source.visible;
        this.enabled = source.enabled;
        this.changed = source.changed;
        this.weightIndex = source.weightIndex;
        this.weight = source.weight;
    }

    /** Whether other has the same settings. */
    boolean isSameAs(ChartElement2 other) {
        return this.visible == other.visible && this.enabled == other.enabled
                && this.weightIndex == other.weightIndex && this.weight == other.weight;
    }
}
