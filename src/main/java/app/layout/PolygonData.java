/*
 * Extends ConditionBase with a single point array that is stored and returned by reference, with
 * no copy.
 */
package app.layout;


class PolygonData extends ConditionBase {
    private Point[] points;

    public PolygonData() {
    }

    void setPoints(Point[] pointArr) {
        this.points = pointArr;
    }

    Point[] getPoints() {
        return this.points;
    }
}
