package app.layout;

/**
 * The data bar of a conditional-format rule (CF12 / CFEx data bar, the rule kind 3): the bar
 * colour, the shortest and longest bar as percents of the cell width, whether the cell value is
 * drawn beside the bar, the two points (cfvo) the bar length is scaled between and the bar
 * direction (0 by context, 1 left to right, 2 right to left).
 */
class LineEntry {

    /** The rule the data bar belongs to. */
    final ParentEntry condition;

    private ColorSpec color;

    private int minLength;

    private int maxLength = 100;

    private boolean showValue = true;

    private ObjectItem minPoint;

    private ObjectItem maxPoint;

    /** The BIFF data bar has no direction, so it is laid out by context. */
    private int direction;

    LineEntry(ParentEntry condition) {
        this.condition = condition;
    }

    ColorSpec getColor() {
        return this.color;
    }

    void setColor(ColorSpec color) {
        this.color = color;
    }

    int getMinLength() {
        return this.minLength;
    }

    void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    int getMaxLength() {
        return this.maxLength;
    }

    void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    boolean isShowValue() {
        return this.showValue;
    }

    void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    ObjectItem getMinPoint() {
        return this.minPoint;
    }

    void setMinPoint(ObjectItem minPoint) {
        this.minPoint = minPoint;
    }

    ObjectItem getMaxPoint() {
        return this.maxPoint;
    }

    void setMaxPoint(ObjectItem maxPoint) {
        this.maxPoint = maxPoint;
    }

    /** The kind of the lower point (ObjectItem types: 0 formula, 1 max, 2 min, 3 number, 4 percent, 5 percentile); 2 without one. */
    int getMinType() {
        return this.minPoint == null ? 2 : this.minPoint.getType();
    }

    int getDirection() {
        return this.direction;
    }
}
