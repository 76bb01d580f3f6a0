package app.layout2;

/**
 * Abstract base for items that hold an owner and a style.
 * Provides cloning mechanics and deep copying of both references.
 */
abstract class ItemBase implements Cloneable
{
    private TextStyle3 owner;

    private StyledNode2 style;

    private Object cloneSelf()
    {
        try
        {
            return this.clone();
        } catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    abstract int depth();

    final void setOwner(TextStyle3 owner)
    {
        this.owner = owner;
    }

    final void setStyle(StyledNode2 style)
    {
        this.style = style;
    }

    final TextStyle3 getOwner()
    {
        return this.owner;
    }

    final StyledNode2 getStyle()
    {
        return this.style;
    }

    final ItemBase copy()
    {
        ItemBase itemBase = (ItemBase) this.cloneSelf();
        if (this.owner != null)
            itemBase.owner = this.owner.copy();

        if (this.style != null)
            itemBase.style = this.style.duplicate();
        return itemBase;
    }
}
