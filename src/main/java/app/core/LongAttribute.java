package app.core;

final class LongAttribute
    extends ValueNode
{
    private long longValue;

   @Override
    protected final void readValue()
    {
       // Reads one long; the value is 0 until readValue runs.
       longValue = getReader().readLong();
    }

    public final long getLongValue()
    {
        return longValue;
    }
}
