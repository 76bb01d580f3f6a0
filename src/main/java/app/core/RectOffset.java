/*
 * Pairs a rectangle with a packed long offset and derives a shifted rectangle from the two.
 */
package app.core;

public final class RectOffset
{
    public RectOffset(final Rectangle bounds, final long offset)
    {
        this.bounds = bounds;
        this.offset = offset;
    }

    public final boolean isEmpty()
    {
        return bounds.isEmpty();
    }
    public final Rectangle getOffsetBounds()
    {
        // The high float unpacked from offset, minus the width, becomes the second coordinate; the
        // other three come from bounds unchanged.
        final float yOffset = FloatPacker.highFloat(offset) - bounds.getWidth();
        return new Rectangle(bounds.getLeft(), yOffset, bounds.getRight(),
                             bounds.getBottom());
    }
    private long offset = 0;
    private Rectangle bounds;
}
