package app.layout2;

/**
 * Layout whose padding and margin are picked from a ScaleEntry.
 */
final class TableRowLayout2 extends LayoutBase
{
    static int mod9Lookup(int start)
    {
        return mod9Table[start % 9];
    }

    TableRowLayout2(RenderContext context)
    {
        super(context);
        ScaledSeries nf = ScaleValues.forRow(context.getPageCount());
        ZoomSpec spees = ScaleValues.middle(context.getPageCount(), false);
        ZoomSpec bdo = ScaleValues.last(context.getPageCount());
        setOptions(new ScaleEntry(nf, spees, bdo));
    }

    @Override
    final ColorTransform boxTransformAt(int extentIndex)
    {
        return selectSpacing(extentIndex, getOptions().getBoxEntry().getTransforms());
    }

    @Override
    final ColorTransform textTransformAt(int extentIndex)
    {
        return selectSpacing(extentIndex, getOptions().getTextEntry().getTransforms());
    }

    /**
     * Lookup table indexed by a value modulo 9: the marker symbols (ChartEnumTags ids) series take
     * in turn when their marker is automatic: diamond, square, triangle, x, star, circle, plus,
     * dot, dash.
     */
    private static int[] mod9Table = { 3, 8, 10, 11, 9, 1, 7, 4, 2 };
}
