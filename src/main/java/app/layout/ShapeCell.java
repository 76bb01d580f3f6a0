package app.layout;

/**
 * A scroll bar form control on a sheet (BIFF OBJ type 17, ftSbs): its current value, its range
 * (minimum and maximum), the step of its arrows (increment) and of a click in the bar
 * (pageIncrement), its direction and the width of the bar in pixels. A spinner (type 16) is a
 * ScrollBarModel.
 */
class ShapeCell extends SheetContext {

    private int value;
    int minimum;
    int maximum = 100;
    int increment = 1;
    int pageIncrement = 10;
    private boolean horizontal;
    int barWidth;

    ShapeCell(Container container) {
        super(container, 17, container);
    }

    void setValue(int value) {
        this.value = value;
    }

    /** The current value (the scroll box position), between minimum and maximum. */
    int getCurrentValue() {
        return this.value;
    }

    int getMinimum() {
        return this.minimum;
    }

    int getMaximum() {
        return this.maximum;
    }

    boolean isHorizontal() {
        return this.horizontal;
    }

    void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
