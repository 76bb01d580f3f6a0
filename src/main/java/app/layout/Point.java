package app.layout;

/**
 * A point with float coordinates, used by the shape and path code. The static factories all
 * return a new point at the origin, so callers may change what they get.
 */
public class Point {

    private float x;

    private float y;

    /**
     * All zero.
     */
    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Narrows both coordinates to float.
     */
    public Point(double x, double y) {
        this((float) x, (float) y);
    }

    /**
     * The same point from int coordinates, keeping the ints too: the preset-shape geometry writes a
     * guide-formula reference k as Integer.MIN_VALUE + k, which float cannot hold (getExactX/Y).
     */
    public Point(int x, int y) {
        this((float) x, (float) y);
        this.exactX = x;
        this.exactY = y;
        this.exact = true;
    }

    /** The ints given to Point(int, int); exact is false for points made from floats. */
    private int exactX;

    private int exactY;

    private boolean exact;

    /** The int x given to Point(int, int) while getX() still equals it as a float, else getX() rounded. */
    public int getExactX() {
        return this.exact && this.x == (float) this.exactX ? this.exactX : Math.round(this.x);
    }

    /** The int y given to Point(int, int) while getY() still equals it as a float, else getY() rounded. */
    public int getExactY() {
        return this.exact && this.y == (float) this.exactY ? this.exactY : Math.round(this.y);
    }

    public static Point create() {
        return new Point(0f, 0f);
    }

    public static Point empty() {
        return new Point(0f, 0f);
    }

    public static Point getEmpty() {
        return new Point(0f, 0f);
    }

    public static Point origin() {
        return new Point(0f, 0f);
    }

    public static Point zero() {
        return new Point(0f, 0f);
    }

    public static Point reset() {
        return new Point(0f, 0f);
    }

    /**
     * True when both points are null, or both are set and have the same coordinates.
     */
    public static boolean equalsPoint(Point a, Point b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.x == b.x && a.y == b.y;
    }

    public Point copy() {
        return new Point(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * True at the origin.
     */
    public boolean isEmpty() {
        return x == 0f && y == 0f;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && equalsPoint(this, (Point) o);
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
