/*
 * A paint record read as two packed float pairs and a float rectangle. Its path comes from
 * PathGeometryFactory.arcCurve, and it counts as empty when the rectangle is empty.
 */
package app.core;

final class RectangleShape
    extends PaintRecord
{
    private long originY;
    private long originX;
    private Rectangle bounds;

    @Override
    protected final void read()
    {
        // The stream holds the y pair first, while arcCurve takes x before y.
        originY = getReader().readFloatPair();
        originX = getReader().readFloatPair();
        bounds = getReader().readRectFloat();
    }

    @Override
    public final boolean isEmpty()
    {
        return bounds.isEmpty();
    }

    @Override
    public final PathSegments getBrush()
    {
        return PathGeometryFactory.arcCurve(bounds, originX, originY);
    }
}
