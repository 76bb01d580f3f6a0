package app.core;

/**
 * Holds three floating point values.
 */
final class FloatTriple {
    // Fields    
    private float primary;
    private float secondary;
    private float tertiary;

    /**
     * Creates new instance of the object.
     */
    public FloatTriple(float c1, float c2, float c3, boolean ctxValue) {
        // Values are stored in argument order: c1 primary, c2 secondary, c3 tertiary. No setters
        // exist, so they stay fixed after construction.
        this.primary = c1;
        this.secondary = c2;
        this.tertiary = c3;
    }

    /**
     * Gets the third floating point value.
     */
    public final float getTertiary() {
        return this.tertiary;
    }

    /**
     * Gets the first floating point value.
     */
    public final float getPrimary() {
        return this.primary;
    }

    /**
     * Gets the second floating point value.
     */
    public final float getSecondary() {
        return this.secondary;
    }
}
