package app.layout;

/**
 * One of the bars around a chart view (PageView's getHorizontalBar/getVerticalBar/getTitleBar/
 * getFooterBar: the chart's axes): its side (0 top, 1 right, 2 left, 3 bottom, 4 the corner box
 * between two bars), whether it is shown, its scroll position, its line formats and its scale.
 */
class ScrollBar extends CanvasBase {
    /** The view the bar belongs to; null once disposed. */
    private PageView owner;

    /** 0 top, 1 right, 2 left, 3 bottom, 4 corner. */
    final int side;

    private boolean visible = true;

    /** The scroll position, 0 at the start of the range. */
    private int position;

    ScrollBar(PageView owner, int side) {
        this.owner = owner;
        this.side = side;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    int getPosition() {
        return this.position;
    }

    /** Scrolls back to the start of the range. */
    void reset() {
        this.position = 0;
    }

    /** Detaches the bar from its view. */
    public void dispose() {
        this.owner = null;
    }

    /**
     * The axis' three line formats (ElementState kinds 0/1/2): the axis line, the major and the
     * minor gridlines, each with a start and an end border and made on first use; the axis line's
     * primary and secondary line props likewise.
     */
    private final ChartElement2[] lines = new ChartElement2[6];
    private ActorHandle primaryRange;
    private ActorHandle secondaryRange;

    private ChartModel chart() {
        return this.owner == null ? null : this.owner.getContext();
    }

    private ChartElement2 line(int slot) {
        if (this.lines[slot] == null) {
            this.lines[slot] = new ChartElement2(this.chart(), this);
        }
        return this.lines[slot];
    }

    ChartElement2 getStartBorder() {
        return this.line(0);
    }

    ChartElement2 getEndBorder() {
        return this.line(1);
    }

    ChartElement2 getInnerStartBorder() {
        return this.line(2);
    }

    ChartElement2 getInnerEndBorder() {
        return this.line(3);
    }

    ChartElement2 getOuterStartBorder() {
        return this.line(4);
    }

    ChartElement2 getOuterEndBorder() {
        return this.line(5);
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

    // ---- The axis scale the series layouts and the data labels read (PageView's bars are the
    // ---- chart's axes: getHorizontalBar/getVerticalBar/getTitleBar/getFooterBar). The bounds,
    // ---- the log scale (polar, base zoom), the axis type and reversed are CanvasBase's.

    /** The base time unit of a date axis (0 days, 1 months, 2 years). */
    private int unit;

    /** Whether the value axis crosses between the categories (categories sit between tick marks). */
    private boolean betweenTicks = true;

    /** Category axis flags: discrete categories, fixed bounds, half a slot of padding, points outside the bounds clipped. */
    boolean discrete;
    boolean fixedRange;
    boolean halfPadding;
    boolean clipToRange;

    /** The side the axis is drawn on (0 horizontal; the others vertical), as the label layout tests it. */
    int getType() {
        return this.side;
    }

    int getUnit() {
        return this.unit;
    }

    /** The axis minimum (CanvasBase.minValue). */
    double getMin() {
        return this.minValue;
    }

    /** The axis maximum (CanvasBase.maxValue). */
    double getMax() {
        return this.maxValue;
    }

    /** Whether the axis is logarithmic (CanvasBase's polar flag; its zoom is the base). */
    boolean isLogScale() {
        return this.isPolar();
    }

    boolean isBetweenTicks() {
        return this.betweenTicks;
    }

    /** The value in the axis' logarithmic space (the logarithm to the axis base, the zoom). */
    double scaleValue(double value) {
        return PowerMath.logBase(value, this.getZoom());
    }

    /** The value as the axis places it: in logarithmic space on a log axis, else unchanged. */
    double transformValue(double value) {
        return this.isLogScale() ? this.scaleValue(value) : value;
    }
}
