/*
 * Maps a packed point by where it lies inside the transformMode rectangle. computeScales caches
 * that rectangle. mapCoordinate turns the point into fractions of the rectangle's width and
 * height, then blends two offset points built from the inherited size arrays. computeScales must
 * run before any mapping.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.PackedPoint;
import app.core.PointOps;

/**
 * Coordinate mapper that places a point by its position relative to the bounds,
 * with both relative coordinates clamped to at most 1.
 */
final class ColorGradientMapper extends CoordinateMapperBase
{
    private float transformRectLeft;
    private float transformRectTop;
    private float horizontalScale;
    private float verticalScale;

    @Override
    protected final long mapCoordinate(long coordinate)
    {
        // The low 32 bits hold x as raw float bits, and y comes from PackedPoint. Example: x =
        // left + 30 with width 60 gives normalizedX 0.5.
        float relativeX = Float.intBitsToFloat((int)coordinate) - this.transformRectLeft;
        float relativeY = PackedPoint.getY(coordinate) - this.transformRectTop;

        float normalizedX = relativeX / this.horizontalScale;
        float normalizedY = relativeY / this.verticalScale;

        // Only the upper bound is clamped, so points left of or above the rectangle give negative
        // fractions.
        if (normalizedX > 1.0f)
            normalizedX = 1.0f;

        if (normalizedY > 1.0f)
            normalizedY = 1.0f;

        long scaledPoint = PointOps.offset(this.sourceSizes[0], normalizedX * this.scaledSizes[0]);
        long offset = PointOps.offset(this.sourceSizes[1], normalizedX * this.scaledSizes[1]);
        // normalizedY scales the distance between the two edge points before it is passed to
        // interpolate.
        return FixedMath.interpolate(scaledPoint, offset, FixedMath.distance(scaledPoint, offset) * normalizedY);
    }

    @Override
    protected final void computeScales()
    {
        // The base scales are computed first, and the rectangle fields are cached after them;
        // mapCoordinate reads both.
        super.computeScales();
        this.transformRectLeft = this.transformMode.getX();
        this.transformRectTop = this.transformMode.getY();
        this.horizontalScale = this.transformMode.getWidth();
        this.verticalScale = this.transformMode.getHeight();
    }
}
