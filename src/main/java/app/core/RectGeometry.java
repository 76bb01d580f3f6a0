package app.core;

/**
 * Getters return the internal point arrays, not copies, so writing to them changes this instance.
 */
public final class RectGeometry
{
    private float midX;
    private float midY;

    private float[] points;
    private float[] pointsAlt;
    private float right;

    private float halfWidth;
    private float halfHeight;
    private float top;
    private float width;
    private float bottom;

    /**
     * Builds the geometry from an offset and a size.
     *
     * @param widthOffset    Offset added to the size to get the basis.
     * @param deviceWidthMm  Size the geometry is derived from.
     */
    public RectGeometry(final float widthOffset, final float deviceWidthMm)
    {
        // Example with widthOffset 10 and deviceWidthMm 20: the basis is 30, width 10, left 5
        // (always half of widthOffset), halfWidth 5, top 15, halfHeight 7.5, right 20, midX 12.5
        // and midY 8.75.
        this.bottom = deviceWidthMm;

        final float widthBasisMm = widthOffset + deviceWidthMm;

        final float width = deviceWidthMm / 2.0f;
        this.width = width;

        final float left = (widthBasisMm - deviceWidthMm) / 2.0f;
        this.halfWidth = width / 2.0f;

        this.top = widthBasisMm - left - width;
        this.halfHeight = top / 2.0f;

        this.right = widthBasisMm - deviceWidthMm / 2.0f;

        this.midX = top / 2.0f + left;

        this.midY = halfHeight / 2.0f + left;

        final float arcPointX = width / 2.0f + left;
        final float arcPointY = widthBasisMm - width / 2.0f;

        // With the same numbers, pointsAlt is {10, 25} and points is {7.5, 15}.
        pointsAlt = new float[] { arcPointX, arcPointY };
        points = new float[] { halfWidth / 2.0f + left, left + halfWidth * 2.0f };
    }

    /**
     * Builds the geometry from two positions and a size.
     *
     * @param originX            First position; half of it enters the center.
     * @param widthBasisMm       Second position; a quarter of it enters the center.
     * @param deviceHeightMm     Size the geometry is derived from.
     */
    public RectGeometry(final float originX, final float widthBasisMm, final float deviceHeightMm)
    {
        // center point
        final float y0Mm = originX / 2.0f + widthBasisMm / 4.0f;

        // Example with originX 8, widthBasisMm 12 and deviceHeightMm 4: the center is 7, top 8,
        // width, bottom and halfHeight are 4, halfWidth 2, and right and midY are 5.
        this.top = deviceHeightMm * 2.0f;
        this.width = deviceHeightMm;
        this.bottom = deviceHeightMm;

        final float x0Mm = y0Mm - deviceHeightMm / 2.0f;

        this.halfHeight = deviceHeightMm;
        this.halfWidth = deviceHeightMm / 2.0f;

        this.right = x0Mm;
        this.midX = y0Mm;

        this.midY = right;

        // With the same numbers, pointsAlt is {5, 13} and points is {3, 7}.
        final float arcPointX = midX - deviceHeightMm / 2.0f;
        final float arcPointY = 1.5f * deviceHeightMm + midX;
        pointsAlt = new float[] { arcPointX, arcPointY };

        points = new float[] { midX - deviceHeightMm, midX };
    }

    public final float[] getPoints()
    {
        return points;
    }

    public final float[] getPointsAlt()
    {
        return pointsAlt;
    }

    public final float getMidY()
    {
        return midY;
    }

    public final float getMidX()
    {
        return midX;
    }

    public final float getRight()
    {
        return right;
    }

    public final float getHalfWidth()
    {
        return halfWidth;
    }

    public final float getHalfHeight()
    {
        return halfHeight;
    }

    public final float getWidthValue()
    {
        return width;
    }

    public final float getTop()
    {
        return top;
    }

    public final float getBottom()
    {
        return bottom;
    }
}
