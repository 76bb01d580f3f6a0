package app.layout2;

/**
 * Layout whose padding is picked from a ScaleEntry.
 */
final class TableCellLayout extends LayoutBase
{
    TableCellLayout(RenderContext context, boolean revision)
    {
        super(context);
        int nf = ScaleValues.forCell(context.getPageCount(),
            getMode());
        int spees = ScaleValues.middle(context.getPageCount(),
            revision);
        int bdo = ScaleValues.last(context.getPageCount());
        setOptions(new ScaleEntry(nf, spees, bdo));
    }

    @Override
    final ColorTransform boxTransformAt(int extentIndex)
    {
        return selectSpacing(extentIndex, getOptions().getBoxEntry().getTransforms());
    }
}
