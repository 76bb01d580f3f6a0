package app.layout;

/**
 * A rectangle in whole units: left, top, width and height. The right and bottom edges are
 * left + width and top + height.
 */
public class Rect2 {

    private int x;

    private int y;

    private int width;

    private int height;

    public Rect2() {
    }

    public Rect2(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Rect2 empty() {
        return new Rect2();
    }

    public static Rect2 zero() {
        return new Rect2();
    }

    /**
     * The unit square at the origin.
     */
    public static Rect2 identity() {
        return new Rect2(0, 0, 1, 1);
    }

    /**
     * The float rectangle with each of its values rounded to the nearest whole unit.
     */
    public static Rect2 fromRect(Rect3 r) {
        return new Rect2(Math.round(r.getX()), Math.round(r.getY()), Math.round(r.getWidth()), Math.round(r.getHeight()));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return x;
    }

    public int getTop() {
        return y;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public IntSize getSize() {
        return new IntSize(width, height);
    }

    /** Sets the width and height; the top-left corner stays. */
    public void setSize(IntSize size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    /**
     * Grows the rectangle by dx on the left and right and by dy on the top and bottom.
     */
    public void inflate(int dx, int dy) {
        x -= dx;
        y -= dy;
        width += 2 * dx;
        height += 2 * dy;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
