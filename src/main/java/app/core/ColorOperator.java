package app.core;

/**
 * A solid color brush (brush kind 0).
 */
public final class ColorOperator extends Template {
    private Color2 color;

    public ColorOperator(Color2 color) {
        super(0);
        this.color = color;
    }

    public final Color2 getColor() {
        return this.color;
    }

    /** True for the transparent colour (Color2.isTransparent), and for no colour at all. */
    @Override
    public final boolean isTransparent() {
        return this.color == null || this.color.isTransparent();
    }

    public final void setColor(Color2 color) {
        this.color = color;
    }

    /**
     * Replaces the color with the codec's conversion of it.
     */
    @Override
    public final void apply(Codec codec) {
        this.color = codec.convert(this.color);
    }

    /** The colour as a 32-bit ARGB value. */
    public final int getArgb() {
        return color.getArgb();
    }
}
