package app.core;

/**
 * A point in three dimensions with double coordinates.
 */
public final class Point3 {
    private double x;
    private double y;
    private double z;

    /** The origin. */
    public Point3() {
    }

    /**
     * Moves the point along the depth axis by dz (ShapeTessellator takes a point a bevel radius
     * behind a face corner this way, to build the face normal).
     */
    public final void offset(float dz) {
        this.z += dz;
    }

    /** Same as {@link #offset(float)}: moves the point along the depth axis. */
    public final void shift(float dz) {
        offset(dz);
    }

    /** A new point with the same coordinates. */
    public final Point3 copy() {
        return new Point3(this.x, this.y, this.z);
    }

    public Point3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Point3)) {
            return false;
        }
        Point3 p = (Point3) obj;
        return p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) ^ Double.hashCode(y) * 31 ^ Double.hashCode(z) * 961;
    }

    @Override
    public String toString() {
        return "{X=" + x + " Y=" + y + " Z=" + z + "}";
    }
}
