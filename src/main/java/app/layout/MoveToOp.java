package app.layout;

/**
 * A path command to one point: the pen draws a straight line from where it is to the point.
 */
class MoveToOp extends ConditionBase {

    private Point point;

    public MoveToOp() {
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return this.point;
    }
}
