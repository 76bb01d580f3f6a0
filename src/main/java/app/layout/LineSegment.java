package app.layout;

/**
 * The split rule of a pie-of-pie or bar-of-pie chart (BIFF BOPPOP, c:splitType / c:splitVal):
 * the points whose value is below scaleFactor go to the second plot, as long as the rule is in
 * force (repeatCount, the number of points the split takes, is not 0). A rule not set is off.
 */
class LineSegment {

    private double scaleFactor;

    private int repeatCount;

    /** The value below which a point is split off. */
    double getScaleFactor() {
        return this.scaleFactor;
    }

    /** The number of points the split takes; 0 when the rule is off. */
    int getRepeatCount() {
        return this.repeatCount;
    }
}
