package app.core;

final class FontInitializer extends PaintRecord
{
    private long sourceId;

    private Rectangle font;

    /**
     * Caches the source's id and bounds; isEmpty, getBrush and getFont read these, so load must
     * run first.
     */
    @Override
	protected final void load()
    {
        this.sourceId = this.getSource().getId();
        this.font = this.getSource().getBounds();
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
