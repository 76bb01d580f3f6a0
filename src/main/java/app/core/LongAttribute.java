package app.core;

final class LongAttribute
    extends ValueNode
{
    private long longValue;

   @Override
    protected final void read()
    {
       // Reads one long; the value is 0 until read runs.
       longValue = getReader().readLong();
    }

    public final long getLongValue()
    {
        return longValue;
    }
}
