package app.core;

/**
 * Value node holding a long value read from its source.
 */
final class LengthNode extends ValueNode
{
    private long length;

    @Override
    protected final void read()
    {
        // Reads exactly one long. The length stays 0 until this runs.
        this.length = getReader().readLong();
    }

    public final long getLength()
    {
        return length;
    }
}
