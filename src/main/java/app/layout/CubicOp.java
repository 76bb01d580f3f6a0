package app.layout;

/**
 * A cubic Bezier path command: two control points and the end point the pen moves to.
 */
class CubicOp extends ConditionBase {

    private Point control1;

    private Point control2;

    private Point end;

    public CubicOp() {
    }

    public void setControl1(Point control1) {
        this.control1 = control1;
    }

    public Point getControl1() {
        return this.control1;
    }

    public void setControl2(Point control2) {
        this.control2 = control2;
    }

    public Point getControl2() {
        return this.control2;
    }

    public void setEnd(Point end) {
        this.end = end;
    }

    public Point getEnd() {
        return this.end;
    }
}
