package app.core;

final class FontInitializer extends PaintRecord
{
    private long sourceId;

    private Rectangle font;

    /**
     * A rounded rectangle: corners packs the corner box width (low float) and height (high
     * float); isEmpty, getBrush and getFont read these values.
     */
	static FontInitializer of(long corners, Rectangle bounds)
    {
        FontInitializer record = new FontInitializer();
        record.sourceId = corners;
        record.font = bounds;
        return record;
    }

    @Override
	public final boolean isEmpty()
    {
        return this.font.isEmpty();
    }

    @Override
	public final PathSegments getBrush()
    {
        return PathGeometryFactory.roundedRect(this.font, this.sourceId);
    }

    public final Rectangle getFont()
    {
        return this.font;
    }
}
