package app.core;

/** Represents a null paint. */
final class NullPaint implements TextRunStyle {
    /**
     * Setters ignore their values and getters return null or zero. The type is always 2.
     */
    @Override
    public final BoundingBox getShading() {
        return null;
    }
    @Override
    public final void setAlpha(double alpha) {    
    }
    @Override
    public final double getAlpha() {
        return 0.0;
    }
    @Override
    public final void setWidth(double width) {
    }
    @Override
    public final Options getPattern() {
        return null;
    }
    @Override
    public final double getWidth() {
        return 0;
    }
    @Override
    public final int getType() {
        return 2;
    }
}
