package app.layout;

/**
 * A quadratic Bezier path command: one control point and the end point the pen moves to.
 */
class QuadraticOp extends ConditionBase {

    private Point control;

    private Point end;

    public QuadraticOp() {
    }

    public void setControl(Point control) {
        this.control = control;
    }

    public Point getControl() {
        return this.control;
    }

    public void setEnd(Point end) {
        this.end = end;
    }

    public Point getEnd() {
        return this.end;
    }
}
