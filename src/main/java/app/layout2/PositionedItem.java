/*
 * A non-splittable node of type 4096 with fixed width and paddings from static unit sizes. It
 * reaches the SpanComment that its ItemContainer wraps to find the anchor block, the master's
 * index and a page offset, and it stores the first line that doesn't fit.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class PositionedItem extends NodeWalker
{
    /**
     * Sizes are converted by CoordinateCodec.toUnits once, when the class loads; the non-private
     * ones are package-visible.
     */
    static int baseSpacing = CoordinateCodec.toUnits(4.0);

    private static int borderWidth = CoordinateCodec.toUnits(1.5);

    static int lineGap = CoordinateCodec.toUnits(1.2000000476837158);

    static int pageHeight = CoordinateCodec.toUnits(229.8800048828125);

    static int textSize = CoordinateCodec.toUnits(7.599999904632568);

    static int lineHeight = CoordinateCodec.toUnits(23.520000457763672);

    static int padding = CoordinateCodec.toUnits(3.440000057220459);

    static int pageWidth = CoordinateCodec.toUnits(256.1700134277344);

    /** The first line that no longer fits the balloon, or null when all of them fit. */
    private CompositeLayoutEntity layoutState;

    private ValueMarkers getRootBox()
    {
        // Assumes the container is an ItemContainer; goes through its unwrapped comment to the
        // span node.
        return ((ItemContainer) getContainer()).getUnwrapped().getSpanNode();
    }

    final int getBorderWidth()
    {
        return borderWidth;
    }

    final void setLayoutState(CompositeLayoutEntity layoutState)
    {
        this.layoutState = layoutState;
    }

    @Override
    final int getNodeType()
    {
        return 4096;
    }

    /** The balloon has a fixed width. */
    @Override
    final int getWidth()
    {
        return pageHeight;
    }

    final void onLayoutComplete()
    {
    }

    /** The block that holds the comment's anchor (of the parent comment, for a reply). */
    final CompositeLayoutEntity getAnchorBlock()
    {
        SpanComment unwrapped = ((ItemContainer) getContainer()).getUnwrapped();
        SpanComment body = unwrapped.getParentSpan2();
        return  (body != null ? body : unwrapped).getSectionAncestor();
    }

    @Override
    final int getLeftPadding()
    {
        return baseSpacing;
    }

    @Override
    final int getTopPadding()
    {
        return borderWidth;
    }

    @Override
    final int getRightPadding()
    {
        return baseSpacing;
    }

    @Override
    final boolean isSplittable()
    {
        return false;
    }

    final int getPageCount()
    {
        return getRootBox().getMaster().getIndex();
    }

    final int getPageOffset2()
    {
        // Uses the parent LayoutRun of the root box's end when there is one, otherwise the master,
        // and keeps the high 32 bits of its page offset. For example, 0x0000000500000010 gives 5.
        return (int) ((getRootBox().getEnd() == null ? getRootBox().getMaster() : (LayoutRun) getRootBox().getEnd().getParent()).getPageOffset() >> 32);
    }

    final CompositeLayoutEntity getLayoutState()
    {
        return this.layoutState;
    }
}
