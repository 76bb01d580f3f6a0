package app.core;

final class CountPass
    extends ContextualEntry
{
    private int count;

    @Override
    protected final void init()
    {
        this.count = this.getContext().count();
    }

    public final int getCount()
    {
        return this.count;
    }
}
