package app.core;

final class RectangleShape
    extends PaintRecord
{
    private long originY;
    private long originX;
    private Rectangle bounds;

    @Override
    protected final void readValue()
    {
        // Fields are read in stream order: y origin, then x origin, then bounds.
        originY = getReader().readPoint();
        originX = getReader().readPoint();
        bounds = getReader().readRectangle();
    }

    @Override
    public final boolean isEmpty()
    {
        // Needs readValue first, because bounds is unset until then.
        return bounds.isEmpty();
    }

    @Override
    public final Shape getBrush()
    {
        return PathGeometryFactory.arcCurve(bounds, originX, originY);
    }
}
