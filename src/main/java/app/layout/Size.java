package app.layout;

/**
 * A width and height as floats. empty() and zero() return a new 0 by 0 size.
 */
public class Size {

    private float width;

    private float height;

    /**
     * All zero.
     */
    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static Size empty() {
        return new Size(0f, 0f);
    }

    public static Size zero() {
        return new Size(0f, 0f);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }
}
