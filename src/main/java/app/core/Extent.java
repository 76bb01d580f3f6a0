package app.core;

/**
 * A length that is either absolute or relative to the bounding box it is used in (a fraction of
 * the box, as for gradients in objectBoundingBox units).
 */
public final class Extent {
    private final float value;
    private final boolean relative;

    public Extent(float value, boolean relative) {
        this.value = value;
        this.relative = relative;
    }

    public final float getValue() {
        return this.value;
    }

    public final boolean isRelative() {
        return this.relative;
    }
}
