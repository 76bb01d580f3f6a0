/*
 * A loader whose init reads one int from its context, which getCount then returns unchanged.
 */
package app.core;

final class CountPass
    extends AbstractLoader
{
    private int count;

    @Override
    protected final void init()
    {
        this.count = this.getContext().readInt();
    }

    public final int getCount()
    {
        return this.count;
    }
}
