package app.core;

/**
 * A straight line segment between two points in double precision.
 */
public final class Line2D {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public Line2D(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Line2D(Point2D start, Point2D end) {
        this(start.getX(), start.getY(), end.getX(), end.getY());
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    /**
     * The distance from p to the nearest point of the segment (an end point when the foot of the
     * perpendicular falls outside it).
     */
    public double distanceTo(Point2D p) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSq = dx * dx + dy * dy;
        double t = lengthSq == 0.0 ? 0.0 : ((p.getX() - x1) * dx + (p.getY() - y1) * dy) / lengthSq;
        t = Math.max(0.0, Math.min(1.0, t));
        double fx = x1 + t * dx - p.getX();
        double fy = y1 + t * dy - p.getY();
        return Math.sqrt(fx * fx + fy * fy);
    }

    /** Same as {@link #distanceTo(Point2D)}. */
    public double distance(Point2D p) {
        return distanceTo(p);
    }
}
