package app.core;

/**
 * One stop of a gradient: the color reached at an offset from 0 (start) to 1 (end).
 */
public final class GradientStop implements Cloneable {
    private float offset;
    private Color2 color;

    public GradientStop() {
    }

    /**
     * A stop reaching color at offset (0 is the start, 1 the end).
     */
    public GradientStop(Color2 color, float offset) {
        this.color = color;
        this.offset = offset;
    }

    /** Same as {@link #getOffset()}. */
    public final float getPosition() {
        return getOffset();
    }

    public final float getOffset() {
        return this.offset;
    }

    public final void setOffset(float offset) {
        this.offset = offset;
    }

    /** The alpha of the stop's colour, 0 to 255. */
    public final int getAlpha() {
        return getColor().getAlpha();
    }

    public final Color2 getColor() {
        return this.color;
    }

    public final void setColor(Color2 color) {
        this.color = color;
    }

    /**
     * A stop with the same offset and color; changing either on the copy leaves this one alone.
     */
    public final GradientStop copy() {
        try {
            return (GradientStop) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
