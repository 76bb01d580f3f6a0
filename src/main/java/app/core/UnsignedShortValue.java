package app.core;

/** Unsigned 16-bit integer cannot contain negative values */
final class UnsignedShortValue extends ReadContext
{
    private int value;

    @Override
    protected final void read()
    {
        // The mask drops the sign extension, so a stored 0xFFFF reads as 65535 rather than -1.
        value = getReader().readShort() & 0xFFFF;
    }

    public final int getValue()
    {
        return value;
    }
}
