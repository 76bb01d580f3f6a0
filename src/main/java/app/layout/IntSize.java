/*
 * Mutable pair of whole-unit dimensions; the constructor and setters store any int, negatives
 * included, without checks.
 */
package app.layout;

/**
 * A width and height in whole units. empty(), create() and zero() give a new 0 by 0 size.
 */
public class IntSize {

    private int width;

    private int height;

    /**
     * Leaves both fields at Java's default 0, which is how the three factories get their 0 by 0
     * size.
     */
    public IntSize() {
    }

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static IntSize empty() {
        return new IntSize();
    }

    public static IntSize create() {
        return new IntSize();
    }

    public static IntSize zero() {
        return new IntSize();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Width comes first, so a 3 by 4 size prints as "3 x 4".
        return width + " x " + height;
    }
}
