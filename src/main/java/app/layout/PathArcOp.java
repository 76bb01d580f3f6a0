package app.layout;

/**
 * An elliptical arc path command (PathBuilder.addArcTo): the arc runs from start to end on the
 * ellipse of the given radii, starting at angle width (degrees) and sweeping by angle height.
 * The renderer draws it in the box at start with the radii as its size.
 */
class PathArcOp extends ConditionBase {

    private Point start;

    private Point end;

    private Size bounds;

    private float width;

    private float height;

    public PathArcOp() {
    }

    public void setStart(Point start) {
        this.start = start;
    }

    public Point getStart() {
        return this.start;
    }

    public void setEnd(Point end) {
        this.end = end;
    }

    public Point getEnd() {
        return this.end;
    }

    /** The radii of the ellipse. */
    public void setBounds(Size bounds) {
        this.bounds = bounds;
    }

    public Size getBounds() {
        return this.bounds;
    }

    /** The start angle in degrees. */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return this.width;
    }

    /** The sweep angle in degrees. */
    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }
}
