package app.layout;

import app.core.Color2;

/**
 * The outer shadow effect of a shape (DrawingML outerShdw): offset distance and blur radius in
 * points, the direction of the offset in degrees (0 = to the right, clockwise), whether the
 * direction turns with the shape, and its color. WidgetRenderer.drawShadow draws it.
 */
final class DropShadow {
    /** The offset of the shadow from the shape, in points. */
    double distance;
    /** The blur radius, in points. */
    double blur;
    /** The direction of the offset, in degrees. */
    double direction;
    /** Whether the direction is relative to the shape's rotation (DrawingML's default). */
    boolean rotateWithShape = true;
    /** The shadow's color. */
    final ShadowColor color = new ShadowColor();

    double getDistance() {
        return this.distance;
    }

    double getBlur() {
        return this.blur;
    }

    double getDirection() {
        return this.direction;
    }

    boolean isRotateWithShape() {
        return this.rotateWithShape;
    }

    ShadowColor getColor() {
        return this.color;
    }

    /** The color of a shadow; black until set. */
    static final class ShadowColor {
        Color2 value = Color2.BLACK;

        Color2 getValue() {
            return this.value;
        }
    }
}
