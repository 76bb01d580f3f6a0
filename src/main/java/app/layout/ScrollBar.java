package app.layout;

/**
 * One of the scroll bars around a page view: its side (0 top, 1 right, 2 left, 3 bottom, 4 the
 * corner box between two bars), whether it is shown, and its scroll position.
 */
class ScrollBar {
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
    void dispose() {
        this.owner = null;
    }
}
