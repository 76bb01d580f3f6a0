/*
 * Reads two longs and a float rectangle, in that order, and builds its brush from them on each
 * call. It is never opaque and is empty when its rectangle is empty.
 */
package app.core;

final class RectRecord extends PaintRecord
{
    @Override
    protected final void read()
    {
        start = getReader().readLong();
        end = getReader().readLong();
        bounds = getReader().readRectFloat();
    }

    @Override
    public final boolean isEmpty()
    {
        return bounds.isEmpty();
    }

    @Override
    public final boolean isOpaque()
    {
        return false;
    }

    @Override
    public final PathSegments getBrush()
    {
        // A new segment is built from the stored fields on every call; nothing is cached.
        return PathGeometryFactory.segment(bounds, start, end, 2);
    }

    private Rectangle bounds;
    private long start;
    private long end;

}
