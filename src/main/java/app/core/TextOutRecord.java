package app.core;

/**
 * A record that draws one text string: ExtTextOutA (83), ExtTextOutW (84) and SmallTextOut (108).
 * Subclasses read their own layout in {@link #readGlyph}; all of them give the graphics mode, the
 * page-unit scales and the text entry.
 */
abstract class TextOutRecord extends AbstractLoader
{
    private int version;
    private float scaleX;
    private float scaleY;
    private ShapeEntry entry;

    @Override
    protected final void init()
    {
        readGlyph();
    }

    /** Reads the record's fields, setting the mode, the scales and the entry. */
    protected abstract void readGlyph();

    /** The graphics mode (1 compatible, 2 advanced). */
    public final int getVersion()
    {
        return this.version;
    }

    protected final void setIndex(int version)
    {
        this.version = version;
    }

    public final float getScaleX()
    {
        return this.scaleX;
    }

    protected final void setX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    public final float getScaleY()
    {
        return this.scaleY;
    }

    protected final void setY(float scaleY)
    {
        this.scaleY = scaleY;
    }

    public final ShapeEntry getEntry()
    {
        return this.entry;
    }

    protected final void setEntry(ShapeEntry entry)
    {
        this.entry = entry;
    }
}
