package app.layout;

/**
 * A rectangle given by its left, top, width and height as floats. The right and bottom edges are
 * left + width and top + height; a negative width or height is kept as given.
 */
public class Rect3 {

    private float x;

    private float y;

    private float width;

    private float height;

    /**
     * All zero.
     */
    public Rect3() {
    }

    public Rect3(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect3(Point location, Size size) {
        this(location.getX(), location.getY(), size.getWidth(), size.getHeight());
    }

    public static Rect3 create() {
        return new Rect3(0f, 0f, 0f, 0f);
    }

    public static Rect3 createEmpty() {
        return new Rect3(0f, 0f, 0f, 0f);
    }

    public static Rect3 empty() {
        return new Rect3(0f, 0f, 0f, 0f);
    }

    public static Rect3 reset() {
        return new Rect3(0f, 0f, 0f, 0f);
    }

    /**
     * The unit square at the origin.
     */
    public static Rect3 identity() {
        return new Rect3(0f, 0f, 1f, 1f);
    }

    /**
     * The rectangle with the given left, top, right and bottom edges.
     */
    public static Rect3 fromBounds(float left, float top, float right, float bottom) {
        return new Rect3(left, top, right - left, bottom - top);
    }

    /**
     * The rectangle with the given left, top, right and bottom edges.
     */
    public static Rect3 fromEdges(float left, float top, float right, float bottom) {
        return fromBounds(left, top, right, bottom);
    }

    public static Rect3 create(float x, float y, float width, float height) {
        return new Rect3(x, y, width, height);
    }

    /**
     * True when both are null, or both are set with the same position and size.
     */
    /** The smallest rectangle holding both a and b. */
    public static Rect3 union(Rect3 a, Rect3 b) {
        float left = Math.min(a.getLeft(), b.getLeft());
        float top = Math.min(a.getTop(), b.getTop());
        float right = Math.max(a.getRight(), b.getRight());
        float bottom = Math.max(a.getBottom(), b.getBottom());
        return new Rect3(left, top, right - left, bottom - top);
    }

    public static boolean areEqual(Rect3 a, Rect3 b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
    }

    public Rect3 copy() {
        return new Rect3(x, y, width, height);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public float getMinX() {
        return x;
    }

    public float getMinY() {
        return y;
    }

    public float getOriginX() {
        return x;
    }

    public float getOriginY() {
        return y;
    }

    public float getRight() {
        return x + width;
    }

    public float right() {
        return x + width;
    }

    public float getMaxX() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public float bottom() {
        return y + height;
    }

    public float getMaxY() {
        return y + height;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    /**
     * The length that percentages of no particular axis refer to: the diagonal divided by the
     * square root of 2, so a 100 by 100 box gives 100.
     */
    public float getReferenceLength() {
        return (float) Math.sqrt((width * width + height * height) / 2.0);
    }

    /**
     * True when the rectangle covers no area.
     */
    public boolean isEmpty() {
        return width <= 0f || height <= 0f;
    }

    public Point getLocation() {
        return new Point(x, y);
    }

    public Point getOrigin() {
        return new Point(x, y);
    }

    public Point getPosition() {
        return new Point(x, y);
    }

    public Size getSize() {
        return new Size(width, height);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setLeft(float x) {
        this.x = x;
    }

    public void setTop(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSize(Size size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    public void setOrigin(Point p) {
        this.x = p.getX();
        this.y = p.getY();
    }

    /**
     * Grows the rectangle by dx on the left and right and by dy on the top and bottom.
     */
    public void inflate(float dx, float dy) {
        x -= dx;
        y -= dy;
        width += 2f * dx;
        height += 2f * dy;
    }

    /**
     * Shrinks the rectangle by dx on the left and right and by dy on the top and bottom.
     */
    public void inset(float dx, float dy) {
        inflate(-dx, -dy);
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * True when the two rectangles share some inner area; touching edges do not count.
     */
    public boolean intersects(Rect3 r) {
        return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
