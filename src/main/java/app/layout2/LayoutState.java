/*
 * Mutable record of a numbered range: a start value, a fixed flag, a step that defaults to 1, an
 * offset that defaults to 0, a length, visibility, an owning paragraph format and a numbering
 * container.
 */
package app.layout2;

final class LayoutState
{
    private ParagraphFormat owner;
    private int offset;
    private int length;
    private NumberingType container;
    private boolean visible;
    private int start;
    private boolean fixed;
    private int step;

    LayoutState(int start, boolean fixed)
    {
        this.start = start;
        this.fixed = fixed;
        step = 1;
        offset = 0;
    }

    final int getStart()
    {
        return start;
    }

    final boolean isFixed()
    {
        return fixed;
    }

    final void setLength(int pLength)
    {
        length = pLength;
    }

    final void attachNothing(NumberingType pList)
    {
    }

    final void setOffset(int pOffset)
    {
        offset = pOffset;
    }

    final void setStep(int pStep)
    {
        step = pStep;
    }

    final void setVisible(boolean pVisible)
    {
        visible = pVisible;
    }

    final void setOwner(ParagraphFormat pOwner)
    {
        owner = pOwner;
    }

    final void setContainer(NumberingType pList)
    {
        container = pList;
    }

    final boolean isVisible()
    {
        return visible;
    }

    final int getLength()
    {
        return length;
    }

    final NumberingType getContainer()
    {
        return container;
    }

    /**
     * Computed from step and length only: step 1 with length 5 gives 5, and step 3 with length 5
     * gives 7.
     */
    final int getEnd()
    {
        return step + length - 1;
    }

    final ParagraphFormat getOwner()
    {
        return owner;
    }

    final int getOffset()
    {
        return offset;
    }
}
