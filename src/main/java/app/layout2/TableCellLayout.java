/*
 * Builds its ScaleEntry from three series derived from the page count. The revision argument
 * changes only the middle series, and box transforms are chosen by extent index.
 */
package app.layout2;

/**
 * Layout whose padding is picked from a ScaleEntry.
 */
final class TableCellLayout extends LayoutBase
{
    TableCellLayout(RenderContext context, boolean revision)
    {
        super(context);
        ScaledSeries nf = ScaleValues.forCell(context.getPageCount(),
            isPrimaryMode());
        ZoomSpec spees = ScaleValues.middle(context.getPageCount(),
            revision);
        ZoomSpec bdo = ScaleValues.last(context.getPageCount());
        setOptions(new ScaleEntry(nf, spees, bdo));
    }

    @Override
    final ColorTransform boxTransformAt(int extentIndex)
    {
        return selectSpacing(extentIndex, getOptions().getBoxEntry().getTransforms());
    }
}
