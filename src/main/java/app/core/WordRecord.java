/*
 * Reads one unsigned 16-bit value from the node's reader, masked to 0 to 65535, into an int.
 */
package app.core;

final class WordRecord extends ValueNode
{
    @Override
    protected final void read()
    {
        value = getReader().readUShort() & 0xffff;
    }

    public final int getValue()
    {
        return value;
    }

    private int value;

}
