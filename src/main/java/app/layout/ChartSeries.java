package app.layout;

/**
 * The gradient fill of a cell format as the XFEXT extension keeps it (the value of an extension
 * property of type 6, MS-XLS XFExtGradient): linear (mode 0) at an angle (baseValue, in degrees)
 * or from a rectangle outwards (mode 2, a path gradient), the rectangle the gradient fills towards
 * (its left, top, right and bottom edges as fractions of the cell in 1/100000) and the gradient
 * stops (position and colour), in order.
 */
class ChartSeries {

    /** The fill-to rectangle of a gradient, its edges in 1/100000 of the cell's width or height. */
    static final class FillRect {
        int left;
        int top;
        int right;
        int bottom;
    }

    /** 0 linear, 2 path (from the fill-to rectangle outwards). */
    private int mode;

    /** The angle of a linear gradient in degrees. */
    private double baseValue;

    /** The fill-to rectangle; null when the gradient gives none. */
    private FillRect fillTo;

    private final TimeValueList points;

    /** A gradient of workbook with the stops of points (a new, empty list when null). */
    ChartSeries(Workbook2 workbook, TimeValueList points) {
        this.points = points != null ? points : new TimeValueList(workbook);
    }

    /** The gradient stops, in order. */
    TimeValueList getPoints() {
        return this.points;
    }

    int getMode() {
        return this.mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    double getBaseValue() {
        return this.baseValue;
    }

    void setBaseValue(double degrees) {
        this.baseValue = degrees;
    }

    /** The fill-to rectangle of a linear gradient; null when it has none. */
    FillRect getAutoRange() {
        return this.fillTo;
    }

    /** The fill-to rectangle of a path gradient (all edges 0, the top-left corner, when none is given). */
    FillRect getRange() {
        if (this.fillTo == null) {
            this.fillTo = new FillRect();
        }
        return this.fillTo;
    }
}
