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

    /** The cNvPr of the non-visual properties: id, name, description, hidden flag, links. */
    final TextStyle3 getCnvPr()
    {
        return this.owner;
    }

    /** The drawing-specific cNv*Pr holder (locks, text box flag, connections). */
    final StyledNode2 getNonVisual()
    {
        return this.style;
    }

    /**
     * Which non-visual properties element this is: 0 nvCxnSpPr, 1 nvGraphicFramePr, 2 nvGrpSpPr,
     * 3 nvPicPr, 4 nvSpPr, 5 nvContentPartPr (the numbering of StyledNode2.getKind).
     */
    final int getKind()
    {
        return this.depth();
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
