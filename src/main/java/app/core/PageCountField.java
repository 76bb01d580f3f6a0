/*
 * Reads an unsigned 16-bit page count when the node is read and returns it from then on.
 */
package app.core;

final class PageCountField extends ValueNode
{
    private int pageCount;

    @Override
    protected final void read()
    {
        this.pageCount = this.getReader().readUnsignedShort() & 65535;
    }

    public final int getPageCount()
    {
        return this.pageCount;
    }
}
