/*
 * Reads one unsigned 32-bit value from the node's reader and keeps it as a long.
 */
package app.core;

final class DwordRecord extends ValueNode
{
    @Override
    protected final void read()
    {
        value = getReader().readUInt32();
    }

    public final long getValue()
    {
        return value;
    }

    private long value;

}
