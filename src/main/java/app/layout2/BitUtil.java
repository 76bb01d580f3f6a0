package app.layout2;

import app.core.FloatPacker;

/**
 * One child item of the snake layout: the child's packed size along the flow, the location the
 * path gives it and the scale the path applies.
 *
 * <p>The size packs two floats as {@link FloatPacker#pack(float, float)} does: the width in the
 * low 32 bits, the height in the high 32 bits. As in {@link FloatBounds}, a negative width or
 * height marks a spacer: it moves the cursor by its absolute width but adds no bounds, is not
 * positioned, and a spacer that ends a row does not move the start of the next row.
 */
final class BitUtil {
    private final LayoutItem2 target;
    private final float baseWidth;
    private final float baseHeight;
    private final boolean spacer;
    private float scale = 1.0f;
    private long point;

    public BitUtil(LayoutItem2 target, long size) {
        this.target = target;
        float width = Float.intBitsToFloat((int) size);
        float height = FloatPacker.highFloat(size);
        this.spacer = width < 0.0f || height < 0.0f;
        this.baseWidth = Math.abs(width);
        this.baseHeight = this.spacer ? 0.0f : height;
    }

    /**
     * Sets the factor the sizes are read with; each call replaces the previous factor.
     */
    public final void applyScale(float scale) {
        this.scale = scale;
    }

    public final LayoutItem2 getTarget() {
        return this.target;
    }

    /** The packed location the path placed this item at. */
    public final long getPoint() {
        return this.point;
    }

    public final void setPoint(long point) {
        this.point = point;
    }

    /** The scaled size, packed (width low, height high); a spacer has no size. */
    public final long getSize() {
        return FloatPacker.pack(this.getWidth(), this.getHeight());
    }

    /** The scaled width the item covers; 0 for a spacer. */
    public final float getWidth() {
        return this.spacer ? 0.0f : this.baseWidth * this.scale;
    }

    public final float getHeight() {
        return this.baseHeight * this.scale;
    }

    /** How far the item moves the cursor along the row: its scaled width, for a spacer too. */
    public final float getAdvance() {
        return this.baseWidth * this.scale;
    }

    /** Whether the item widens the bounds of its row (every item but a spacer). */
    public final boolean isExtended() {
        return !this.spacer;
    }

    /** Whether the item only trails its row: a spacer, which does not move the next row's start. */
    public final boolean isFinal() {
        return this.spacer;
    }

    /** Spacers get no position of their own. */
    public final boolean isSkipped() {
        return this.spacer;
    }
}
