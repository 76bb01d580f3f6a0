package app.layout2;

import app.core.MathUtil;
import app.core.ObjectUtils;

/**
 * The outer shadow effect of a DrawingML effect list (a:outerShdw, rank 6): blur radius and
 * distance in EMUs, direction, horizontal and vertical scale (1 is 100%), horizontal and vertical
 * skew, the alignment the shadow is scaled and skewed from, whether it rotates with the shape,
 * and its color.
 */
final class ShadowEffect extends LayoutKey implements Cloneable {
    private double blurRadius;
    private double distance;
    private ClockTime direction = new ClockTime(0.0);
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private ClockTime skewX = new ClockTime(0.0);
    private ClockTime skewY = new ClockTime(0.0);
    private int alignment;
    private boolean rotateWithShape = true;
    private Color3 color;
    /** True for a copy sized to the font (see TextEffectApplier.prepareShadowEffect). */
    private boolean scaled;
    /**
     * The effect kind the shadow is drawn as, in LayoutKey ranks: 6 (outer shadow) unless a layered
     * style asks for another (GradientPaintFactory sets 7).
     */
    private int kind = 6;
    /** The angle of the style the shadow layer was built from (GradientPaintFactory: its colour model angle). */
    private ClockTime angle = new ClockTime(0.0);

    private Object cloneInternal() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    final int getRank() {
        return 6;
    }

    /**
     * A copy with its own color; the direction and skews are immutable values and stay shared.
     */
    @Override
    final LayoutKey getPeer() {
        ShadowEffect copy = (ShadowEffect) cloneInternal();
        if (this.color != null) {
            copy.color = this.color.copyColor();
        }
        return copy;
    }

    final double getBlurRadius() {
        return this.blurRadius;
    }

    final void setBlurRadius(double blurRadius) {
        this.blurRadius = blurRadius;
    }

    /** Same as {@link #setBlurRadius(double)}. */
    final void setBlur(double blurRadius) {
        setBlurRadius(blurRadius);
    }

    final void setKind(int kind) {
        this.kind = kind;
    }

    final void setAngle(ClockTime angle) {
        this.angle = angle;
    }

    final double getDistance() {
        return this.distance;
    }

    final void setDistance(double distance) {
        this.distance = distance;
    }

    final ClockTime getDirection() {
        return this.direction;
    }

    final void setDirection(ClockTime direction) {
        this.direction = direction;
    }

    final double getScaleX() {
        return this.scaleX;
    }

    final void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    final double getScaleY() {
        return this.scaleY;
    }

    final void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    final ClockTime getSkewX() {
        return this.skewX;
    }

    final void setSkewX(ClockTime skewX) {
        this.skewX = skewX;
    }

    final ClockTime getSkewY() {
        return this.skewY;
    }

    final void setSkewY(ClockTime skewY) {
        this.skewY = skewY;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    final boolean isRotateWithShape() {
        return this.rotateWithShape;
    }

    final void setRotateWithShape(boolean rotateWithShape) {
        this.rotateWithShape = rotateWithShape;
    }

    final Color3 getColor() {
        return this.color;
    }

    final void setColor(Color3 color) {
        this.color = color;
    }

    final void setScaled(boolean value) {
        this.scaled = value;
    }

    /** The direction the shadow is cast in (dir), which a shadow offset is turned by. */
    final ClockTime getScaleValue() {
        return this.direction;
    }

    /**
     * Whether the shadow is a plain offset one: neither scaled nor skewed, so it is drawn as a
     * blurred copy moved along its direction (the scaled and skewed kinds need a transform).
     */
    final boolean isCurved() {
        return this.scaleX == 1.0 && this.scaleY == 1.0
                && this.skewX.getMinutes() == 0.0 && this.skewY.getMinutes() == 0.0;
    }

    /** Same as {@link #getScaleX()}: the horizontal scale of the shadow (sx). */
    final double getHorizontalScale() {
        return this.scaleX;
    }

    /** Same as {@link #getScaleY()}: the vertical scale of the shadow (sy). */
    final double getVerticalScale() {
        return this.scaleY;
    }

    /** Same as {@link #getSkewX()}: the horizontal skew angle of the shadow (kx). */
    final ClockTime getHorizontalSkew() {
        return this.skewX;
    }

    /** Same as {@link #getSkewY()}: the vertical skew angle of the shadow (ky). */
    final ClockTime getVerticalSkew() {
        return this.skewY;
    }

    /** Whether the shadow paints nothing: it has no color. */
    final boolean isEmpty() {
        return this.color == null;
    }

    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        // The cast relies on super.equals having checked the class.
        ShadowEffect shadow = (ShadowEffect) other;
        return MathUtil.areEqual(shadow.blurRadius, this.blurRadius)
                && MathUtil.areEqual(shadow.distance, this.distance)
                && ObjectUtils.equalsNullSafe(shadow.direction, this.direction)
                && MathUtil.areEqual(shadow.scaleX, this.scaleX)
                && MathUtil.areEqual(shadow.scaleY, this.scaleY)
                && ObjectUtils.equalsNullSafe(shadow.skewX, this.skewX)
                && ObjectUtils.equalsNullSafe(shadow.skewY, this.skewY)
                && shadow.alignment == this.alignment
                && shadow.rotateWithShape == this.rotateWithShape
                && ObjectUtils.equalsNullSafe(shadow.color, this.color);
    }

    @Override
    public final int hashCode() {
        int hash = super.hashCode();
        hash ^= Double.hashCode(this.blurRadius);
        hash ^= Double.hashCode(this.distance) * 31;
        if (this.color != null) {
            hash ^= this.color.hashCode();
        }
        return hash;
    }
}
