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
        int nf = ScaleValues.forRow(context.getPageCount());
        int spees = ScaleValues.middle(context.getPageCount(), false);
        int bdo = ScaleValues.last(context.getPageCount());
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
     * Lookup table indexed by a value modulo 9.
     */
    private static int[] mod9Table = { };
}
