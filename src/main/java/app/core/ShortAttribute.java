package app.core;

final class ShortAttribute
    extends ValueNode
{
    private short shortValue;

    @Override
    protected final void read()
    {
        // Reads one short; the value is 0 until read runs.
        shortValue = getReader().readShort();
    }

    public final short getShortValue()
    {
        return shortValue;
    }
}
