package app.layout2;

/**
 * The blur effect of a DrawingML effect list (a:blur): the blur radius in EMUs, and whether the
 * shape's bounds grow by the radius.
 */
final class BlurEffect extends LayoutKey implements Cloneable
{
    private int radius;
    private boolean grow = true;

    /**
     * The one effect kind no other effect class takes.
     */
    @Override
    final int getRank()
    {
        return 3;
    }

    @Override
    final LayoutKey getPeer()
    {
        try
        {
            return (LayoutKey)this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    final void setRadius(int radius)
    {
        this.radius = radius;
    }

    final void setGrow(boolean grow)
    {
        this.grow = grow;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        BlurEffect other = (BlurEffect)obj;
        return other.radius == this.radius && other.grow == this.grow;
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode() ^ this.radius ^ (this.grow ? 1 : 0);
    }
}
