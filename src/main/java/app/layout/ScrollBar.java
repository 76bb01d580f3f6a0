package app.layout;

/**
 * One of the scroll bars around a page view: its side (0 top, 1 right, 2 left, 3 bottom, 4 the
 * corner box between two bars), whether it is shown, and its scroll position.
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
}
