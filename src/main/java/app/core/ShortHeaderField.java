/*
 * Reads one signed 16-bit value from the shared reader and keeps it unchanged.
 */
package app.core;

final class ShortHeaderField
    extends ReadContext
{
    private short value;

    @Override
    protected final void read()
    {
        value = getReader().readShort();
    }

    public final short getShortValue()
    {
        return value;
    }
}
