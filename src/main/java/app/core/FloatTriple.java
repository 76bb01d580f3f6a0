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
    public FloatTriple(float primary, float secondary, float tertiary, boolean ctxValue) {
        // Values are stored in argument order. No setters
        // exist, so they stay fixed after construction.
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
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
