package app.layout2;

import app.core.Rectangle;

final class FrameLayoutBox extends ShapeGeometry3
{
    // FrameLayouter moves frames forward (moveByEvent(box, false)); nothing reverses a frame yet
    private boolean reversed;

    FrameLayoutBox(Titled title, RenderContext context, Rectangle box)
    {
        super(title, context, box);
    }

    final boolean isReversed()
    {
        return reversed;
    }

    @Override
    final void layoutChildren(Rectangle box, Rectangle bounding)
    {
        // Horizontally centres using min height as the horizontal extent, e.g. left 10, width 100,
        // min height 40 gives x 40. Top stays at the layout box top.
        setPoint(getLayoutBox().getLeft()
            + (getLayoutBox().getWidth() - getMinHeight()) / 2.0F, getLayoutBox().getTop());
    }

    @Override
    final float getPreferredHeight()
    {
        // Preferred height is the min width.
        return getMinWidth();
    }

    @Override
    final StyleProperties createShapeInfo()
    {
        StyleProperties frameInfo = new StyleProperties();
        // The chart title: 18 pt over the default 10 pt text, else 1.2 times the chart's text size
        // (DocumentStyles body style).
        frameInfo.addAll(getContext().getLayout().getDocumentStyles().getBodyStyle());

        return frameInfo;
    }
}
