package app.layout2;

/**
 * Represents a set of drawing object visual properties.
 */
final class ShapeProperties {
    /**
     * Stored and returned as given; no bits are interpreted here.
     */
    private int flags = 0;
    private String name;
    private int shadowOffset, strokeWidth;
    private PictureBase reflection, glow, shadow, fill, stroke;

    /** The model id of a diagram connection (dgm:cxn modelId), stored as the fill. */
    final PictureBase getId() {
        return this.fill;
    }

    /** The relationship type of a diagram connection (dgm:cxn type), stored as the flags. */
    final int getType() {
        return this.flags;
    }

    /** The source point of a diagram connection (dgm:cxn srcId), stored as the shadow. */
    final PictureBase getSourceId() {
        return this.shadow;
    }

    /** The destination point of a diagram connection (dgm:cxn destId), stored as the stroke. */
    final PictureBase getDestId() {
        return this.stroke;
    }

    /** The source order of a diagram connection (dgm:cxn srcOrd), stored as the shadow offset. */
    final int getSourceOrder() {
        return this.shadowOffset;
    }

    /** The destination order of a diagram connection (dgm:cxn destOrd), stored as the stroke width. */
    final int getDestOrder() {
        return this.strokeWidth;
    }

    /** The parent transition of a diagram connection (dgm:cxn parTransId), stored as the glow. */
    final PictureBase getParTransId() {
        return this.glow;
    }

    /** The sibling transition of a diagram connection (dgm:cxn sibTransId), stored as the reflection. */
    final PictureBase getSibTransId() {
        return this.reflection;
    }

    /** The presentation id of a diagram connection (dgm:cxn presId), stored as the name. */
    final String getPresId() {
        return this.name;
    }

    /**
     * Returns the flags.
     *
     * @return the int value.
     */
    final int getFlags() {
        return flags;
    }

    /**
     * Sets the flags.
     *
     * @param flags the int value to set.
     */
    final void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets the shadow offset.
     *
     * @param shadowOffset the int value to set.
     */
    final void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    /**
     * Sets the stroke width.
     *
     * @param strokeWidth the int value to set.
     */
    final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Sets the name.
     *
     * @param name the String value.
     */
    final void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the reflection.
     *
     * @param reflection the value to set.
     */
    final void setReflection(PictureBase reflection) {
        this.reflection = reflection;
    }

    /**
     * Sets the glow.
     *
     * @param glow the value to set.
     */
    final void setGlow(PictureBase glow) {
        this.glow = glow;
    }

    /**
     * Sets the shadow.
     *
     * @param shadow the value to set.
     */
    final void setShadow(PictureBase shadow) {
        this.shadow = shadow;
    }

    /**
     * Sets the stroke.
     *
     * @param stroke the value to set.
     */
    final void setStroke(PictureBase stroke) {
        this.stroke = stroke;
    }

    /**
     * Sets the fill.
     *
     * @param fill the value to set.
     */
    final void setFill(PictureBase fill) {
        this.fill = fill;
    }

    /**
     * Returns the name.
     *
     * @return the String value.
     */
    final String getName() {
        return name;
    }

    /**
     * Returns the reflection.
     *
     * @return the reflection.
     */
    final PictureBase getReflection() {
        return reflection;
    }

    /**
     * Returns the glow.
     *
     * @return the glow.
     */
    final PictureBase getGlow() {
        return glow;
    }

    /**
     * Returns the shadow.
     *
     * @return the shadow.
     */
    final PictureBase getShadow() {
        return shadow;
    }

    /**
     * Returns the stroke.
     *
     * @return the stroke.
     */
    final PictureBase getStroke() {
        return stroke;
    }

    /**
     * Returns the fill.
     *
     * @return the fill.
     */
    final PictureBase getFill() {
        return fill;
    }

    /**
     * Returns shape shadow offset.
     *
     * @return shape shadow offset.
     */
    final int getShadowOffset() {
        return shadowOffset;
    }

    /**
     * Returns shape stroke width.
     *
     * @return shape stroke width.
     */
    final int getStrokeWidth() {
        return strokeWidth;
    }
}
