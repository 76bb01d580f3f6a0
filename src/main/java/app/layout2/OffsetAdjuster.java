/*
 * Rewrites offset entries for the items from a changed position up to a bound. Each call to
 * shiftOffsets lowers that bound to its end, so a later call only walks positions below it. The
 * first start seen is kept as an anchor.
 */
package app.layout2;

/**
 * Shifts stored offsets of the items that follow a changed position.
 */
final class OffsetAdjuster
{
    private int[] offsets;
    private int count;
    private int anchor = -1;

    OffsetAdjuster(int[] offsets, Element element)
    {
        this.offsets = offsets;
        this.count = element.getOwnerScope().getCount();
    }

    static ListFormat2 findFrameAt(int index, Element element)
    {
        // An item is returned only when findItem finds one and hasItem(index) is false.
        ListFormat2 item = element.findItem(index);
        if (item == null)
        {
            return null;
        }

        if (element.hasItem(index))
        {
            return null;
        }

        return item;
    }

    final void shiftOffsets(Element element, int start, int end)
    {
        element.getItemSet().getCount();

        if (anchor < 0)
        {
            anchor = start;
        }

        // Any end at or after start becomes start + 1; for example, start 4 and end 9 give 5.
        if (end >= start)
        {
            end = start + 1;
        }

        if (count <= end || end == anchor)
        {
            return;
        }

        for (int i = end; i < count; i++)
        {
            ListFormat2 item = findFrameAt(i, element);
            if (item != null)
            {
                int itemRank = element.getItemRank(i);
                // The drift from the item rank is kept and the line spacing is added; offset 30,
                // rank 10 and spacing 12 give 32.
                int drift = offsets[i] - itemRank;
                offsets[i] = drift + item.getListLevel().getLineSpacing();
            }
        }

        count = end;
    }
}
