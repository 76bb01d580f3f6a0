package app.layout2;

import app.core.CoordinateCodec;

final class PositionedItem extends NodeWalker
{
    static int baseSpacing = CoordinateCodec.toUnits(4.0);

    private static int borderWidth = CoordinateCodec.toUnits(1.5);

    static int lineGap = CoordinateCodec.toUnits(1.2000000476837158);

    static int pageHeight = CoordinateCodec.toUnits(229.8800048828125);

    static int textSize = CoordinateCodec.toUnits(7.599999904632568);

    static int lineHeight = CoordinateCodec.toUnits(23.520000457763672);

    static int padding = CoordinateCodec.toUnits(3.440000057220459);

    static int pageWidth = CoordinateCodec.toUnits(256.1700134277344);

    private LayoutNode layoutState;

    private ValueMarkers getRootBox()
    {
        return ((ElementHost) getContainer()).getUnwrapped().getSpanNode();
    }

    final int getBorderWidth()
    {
        return borderWidth;
    }

    final void setLayoutState(LayoutNode layoutState)
    {
        this.layoutState = layoutState;
    }

    @Override
    final int getMaxFlags()
    {
        return 4096;
    }

    @Override
    final int getPageHeight()
    {
        return pageHeight;
    }

    @Override
    final void onLayoutComplete()
    {
    }

    @Override
    final CompositeLayoutEntity createStyledBox()
    {
        LayoutElement unwrapped = ((ElementHost) getContainer()).getUnwrapped();
        LayoutElement body = unwrapped.getParentSpan2();
        return  (body != null ? body : unwrapped).getLayoutContainer();
    }

    @Override
    final int getContentWidth()
    {
        return baseSpacing;
    }

    @Override
    final int getMinLineHeight()
    {
        return borderWidth;
    }

    @Override
    final int getDefaultMargin()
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
        return getRootBox().getMaster().getPageIndex();
    }

    final int getPageOffset2()
    {
        return (int) ((getRootBox().getEnd() == null ? getRootBox().getMaster() : (LayoutRun) getRootBox().getEnd().getOwnerRun()).getPackedPosition() >> 32);
    }

    final LayoutNode getLayoutState()
    {
        return this.layoutState;
    }
}
