package app.layout2;

/**
 * Represents a line or curve in a shape.
 */
abstract class AbstractShape {
    /**
     * Width and bounds are fixed at construction; there are no setters.
     */
    private float width;
    private ValueControl bounds;

    /**
     * Creates a new abstract shape with a given width and bounds.
     * 
     * @param width the line width to set.
     * @param bounds the bounds to set.
     */
    protected AbstractShape(float width, ValueControl bounds) {
        this.width = width;
        this.bounds = bounds;
    }

    /**
     * Applies the properties on the underlying shape.
     */
    public abstract void apply();

    /**
     * Returns the border width.
     *
     * @return border width.
     */
    public final float getWidth() {
        return width;
    }

    /**
     * Detects whether another shape can be adjacent with this shape.
     *
     * @param other the other shape (can be null).
     * @return false by default.
     */
    public boolean accepts(AbstractShape other) {
        return false;
    }

    /**
     * Returns bounds of this shape.
     * 
     * @return the bounds.
     */
    public final ValueControl getBounds() {
        return bounds;
    }

}
