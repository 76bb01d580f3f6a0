package app.core;

/**
 * ExtTextOutA (83) and ExtTextOutW (84): the bounds, the graphics mode, the two scales and one
 * EMRTEXT, whose characters are 8-bit when ansi is set and UTF-16 otherwise.
 */
final class ExtTextOutRecord extends TextOutRecord
{
    private final boolean ansi;

    ExtTextOutRecord(boolean ansi)
    {
        this.ansi = ansi;
    }

    @Override
    protected final void readGlyph()
    {
        // The bounds are not needed for drawing.
        getReader().readBox();
        setIndex(getReader().readInt());
        setX(Float.intBitsToFloat(getReader().readInt()));
        setY(Float.intBitsToFloat(getReader().readInt()));
        setEntry(ShapeEntry.read(getReader(), getOffset(), this.ansi));
    }
}
