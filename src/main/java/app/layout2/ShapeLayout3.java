package app.layout2;

final class ShapeLayout3 extends DualNodeBlock
{
    @Override
    final int getWidth()
    {
        return getParent().getWidth();
    }

    @Override
    final int getY()
    {
        // The offset is the leading border height when there is a border and the right indent is
        // not 1. Otherwise it is the parent's layout height.
        BlockNode2 parent = (BlockNode2) getParent();

        if(parent.getLeadingBorder() != null
            && ((ParagraphProperties4) parent.getContainer().getStyle()).getIndentRightTwips() != 1)
        {
            return parent.getLeadingBorder().getHeight();
        }
        else
        {
            return parent.getLayoutHeight();
        }
    }

    @Override
    final CompositeLayoutEntity copyAndInsert()
    {
        // USE A COPY OF THE PARENT WHEN IT STARTS AN EMPTY STACK OR IS THE FIRST CHILD,
        // OTHERWISE THE PRECEDING BLOCK.
        BlockNode2 parent = (BlockNode2) getParent();

        ParagraphProperties4 c = (ParagraphProperties4) parent.getContainer().getStyle();
        BlockNode2 top = parent.findPreviousBlock();

        // The stack counts as empty when frame Y is zero, there is no previous node and snap to
        // grid is off.
        boolean emptyStack = (c.getFrameY() == 0 && (BlockNode2) parent.getPreviousNode() == null && !c.isSnapToGrid());

        // In these cases a fresh copy of the parent is used instead of the previous block.
        if (emptyStack || parent.isFirstChildRecursive())
        {
            top = (BlockNode2) parent.copyAndInsert();
        }

        AbstractSiblingLookup finder = (AbstractSiblingLookup) this.getParentHandler();
        return finder.findPath(top, true);
    }

    @Override
    final int getNodeType()
    {
        return 512;
    }

    /**
     * The part this border belongs to (the last element its paragraph owns), wrapped so that
     * ColumnBalancer can measure it.
     */
    final PartWrapper getLayoutNode()
    {
        return new PartWrapper(((BlockNode2) getParent()).findOwnElement());
    }

    /** How far the border reaches beyond its part: its secondary extent. */
    final int getExtent()
    {
        return getSecondaryExtent();
    }

    /**
     * True only when the next node's parent has the same lookup (paragraph). False when there is no next
     * node.
     */
    @Override
    protected final boolean usesAlternate()
    {
        if ((CompositeLayoutEntity) this.getNextNode() == null) return false;

        return ((BlockNode2) this.getParent()).getLookup() == ((BlockNode2) ((CompositeLayoutEntity) this.getNextNode()).getParent()).getLookup();
    }

    @Override
    protected final int getPrimaryType()
    {
        return 17;
    }

    @Override
    protected final int getAlternateType()
    {
        return 16;
    }

    @Override
    protected final int getDefaultType()
    {
        return 15;
    }
}
